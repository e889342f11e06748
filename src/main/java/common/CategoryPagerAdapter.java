/*
 * Pager adapter with exactly one page, so position is ignored. The stickers flag picks both the
 * page title and the list the ThumbsFragment shows.
 */
package common;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * One tab: the backgrounds of AdSettings.selectedCategoryList, or, for lib.FilterPagerAdapter,
 * the stickers of AdSettings.categoryList.
 */
public class CategoryPagerAdapter extends FragmentPagerAdapter {
    private final boolean stickers;

    public CategoryPagerAdapter(FragmentManager fm) {
        this(fm, false);
    }

    protected CategoryPagerAdapter(FragmentManager fm, boolean stickers) {
        // With this behaviour only the visible fragment reaches the resumed state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.stickers = stickers;
    }

    @Override
    public Fragment getItem(int position) {
        return ThumbsFragment.newInstance(stickers);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return stickers ? "Stickers" : "Backgrounds";
    }
}
