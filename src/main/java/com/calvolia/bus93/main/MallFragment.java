/*
 * Shows a two-page ViewPager of exchange and grab pages beneath two text tabs that act as a
 * segmented switch. onCreateView caches resources, wires the tabs to jump the pager, then builds
 * the pager. Page changes restyle both tabs through MyOnPageChangeListener, which reads the tab
 * views and resources, so both must be set before the pager is built.
 */
package com.calvolia.bus93.main;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.adapter.SquareFragmentPagerAdapter;
import com.calvolia.bus93.exchange.ExchangeFragment;
import com.calvolia.bus93.grab.GrabWebViewFragment;

import java.util.ArrayList;

public class MallFragment extends BaseFragment {
    Resources resources;
    private TextView tvTabNew;
    private TextView tvTabHot;

    private ViewPager mPager;
    private ArrayList<Fragment> fragmentsList;
    Fragment home1, home2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_tab_mall, null);
        resources = getResources();
        //初始化
        InitView(view);
        //初始化标签页
        InitViewPager(view);
        return view;
    }

    /**
     * 初始化标签
     */
    private void InitView(View view) {
        tvTabNew = (TextView) view.findViewById(R.id.grab);
        tvTabHot = (TextView) view.findViewById(R.id.exchange);
        // tvTabNew (grab) moves the pager to page 1 and tvTabHot (exchange) moves it to page 0.
        tvTabNew.setOnClickListener(new MyOnClickListener(1));
        tvTabHot.setOnClickListener(new MyOnClickListener(0));
    }

    /**
     * 页卡初始化
     */
    private void InitViewPager(View view) {
        mPager = (ViewPager) view.findViewById(R.id.viewPager);
        fragmentsList = new ArrayList<Fragment>();
        home1 = new ExchangeFragment();
        home2 = new GrabWebViewFragment();
        fragmentsList.add(home1);
        fragmentsList.add(home2);
        // Page 0 is ExchangeFragment and page 1 is GrabWebViewFragment. The child fragment manager
        // is used because the pages live inside this fragment.
        mPager.setAdapter(new SquareFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Index 2 is past the last of the two pages, and ViewPager clamps it to 1. So the grab
        // page opens first, and the listener, already set, styles the tabs for page 1.
        mPager.setCurrentItem(2);
    }

    /**
     *
     * 本类内部使用的类
     */
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Page index fixed when the listener is built; a click jumps the pager straight to it.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }

    /*
     * 定义页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {
            // Case 0 (exchange) gives tvTabHot the red background with white text and turns
            // tvTabNew white with red text; case 1 swaps these styles. Other indices leave both
            // tabs unchanged.
            switch (arg0) {
                case 0:
                    tvTabHot.setBackgroundResource(R.drawable.button_right_harf_arc_red_white);
                    tvTabHot.setTextColor(resources.getColor(R.color.white));
                    tvTabNew.setTextColor(resources.getColor(R.color.red));
                    tvTabNew.setBackgroundResource(R.drawable.button_left_harf_arc_white);
                    break;
                case 1:
                    tvTabHot.setTextColor(resources.getColor(R.color.red));
                    tvTabHot.setBackgroundResource(R.drawable.button_right_harf_arc_white);
                    tvTabNew.setTextColor(resources.getColor(R.color.white));
                    tvTabNew.setBackgroundResource(R.drawable.button_left_harf_arc_red_white);
                    break;

            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }
}
