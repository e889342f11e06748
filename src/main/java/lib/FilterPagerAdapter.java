package lib;

import androidx.fragment.app.FragmentManager;

import common.CategoryPagerAdapter;

/**
 * One tab: the stickers of AdSettings.categoryList.
 */
public class FilterPagerAdapter extends CategoryPagerAdapter {
    public FilterPagerAdapter(FragmentManager fm) {
        super(fm, true);
    }
}
