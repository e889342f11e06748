package lib;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import common.ThumbsFragment;

/**
 * One tab: the stickers of AdSettings.categoryList.
 */
public class FilterPagerAdapter extends FragmentPagerAdapter {
    public FilterPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return ThumbsFragment.newInstance(true);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Stickers";
    }
}
