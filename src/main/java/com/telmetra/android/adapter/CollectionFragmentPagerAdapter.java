/*
 * Serves the favourites tabs from the fragment list it is given. The page count and pages come
 * from that list, while the titles come from the fixed array, position by position.
 */
package com.telmetra.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telmetra.android.fragment.CollectionHotelFragment;

import java.util.List;

/**
 * The favourites pages, one per category, in the order of the list: hotel, restaurant, gas,
 * airport.
 */
public class CollectionFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Indexed by page position, so the list must follow this order. It must also have at most four
     * entries, or getPageTitle goes past the array's end.
     */
    private static final String[] TITLES = {"Hotel", "Restaurant", "Gas", "Airport"};

    private List<CollectionHotelFragment> fragmentList;

    public CollectionFragmentPagerAdapter(FragmentManager fm, List<CollectionHotelFragment> list) {
        super(fm);
        fragmentList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
