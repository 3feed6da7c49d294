/*
 * Adds no behaviour: both arguments go straight to ViewPagerAdapter, which serves the pages from
 * the given list.
 */
package com.calvolia.bus93.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * Pages of the mall tab (MallFragment); the same pager as ViewPagerAdapter.
 */
public class SquareFragmentPagerAdapter extends ViewPagerAdapter {

    public SquareFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm, fragmentList);
    }
}
