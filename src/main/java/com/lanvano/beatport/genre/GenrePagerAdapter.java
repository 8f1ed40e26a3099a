/*
 * Supplies the genre picker's two tabs, alphabetical at position 0 and by category at position 1,
 * as fragments, page titles and analytics tab values. The three switches map positions the same
 * way, each sending any position other than 0 to the category case, so adding a tab means changing
 * all of them and getCount together.
 */
package com.lanvano.beatport.genre;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;

public class GenrePagerAdapter extends FragmentPagerAdapter {

    /**
     * Used only to resolve the tab title strings.
     */
    private Context context;

    public GenrePagerAdapter(FragmentManager fm, Context c) {
        super(fm);
        context = c;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
        // that position yet, so a new instance is returned each time.
        switch (position) {
            case 0:
                // Alphabetical
                fragment = new GenreAlphabeticalFragment();
                break;
            case 1:
            default:
                // By Category
                fragment = new GenreByCategoryFragment();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch (position) {
            case 0:
                // Alphabetical
                title = context.getString(R.string.Alphabetical);
                break;
            case 1:
            default:
                // By Category
                title = context.getString(R.string.By_Category);
                break;
        }

        return title;
    }

    @Override
    public int getCount() {
        return 2;
    }

    public AnalyticsManager.GenrePickerTab getAnalyticsTab(int position) {
        AnalyticsManager.GenrePickerTab tab;

        switch(position) {
            case 0:
                tab = AnalyticsManager.GenrePickerTab.Alphabetical;
                break;
            case 1:
            default:
                tab = AnalyticsManager.GenrePickerTab.Category;
                break;
        }

        return tab;
    }
}
