/*
 * Hosts the income and expenditure lists as two pages of a ViewPager, below a title bar with two
 * text tabs and a back button. Tapping a tab only moves the pager. The page-change listener then
 * restyles the tabs, so the tab look follows the pager whether the page changed by tap or swipe.
 * currentItem records the last selected page for that restyling.
 */
package com.calvolia.bus93.profit;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.adapter.ViewPagerAdapter;
import com.calvolia.bus93.main.BaseFragmentActivity;

import java.util.ArrayList;

public class IncomeStatementActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView Tv_title;
    private ImageButton Ibtn_back;
    private TextView Tv_income;//收入
    private TextView Tv_expenditure;//支出
    private ViewPager viewPager;
    /**
     * Starts at 0, the pager's first page, and is updated only at the end of onPageSelected.
     */
    private int currentItem;//页面选中索引

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.income_statement);
        initView();
        initEvent();
        InitViewPager();
    }

    private void initView() {
        Tv_income = (TextView) findViewById(R.id.income);
        Tv_expenditure = (TextView) findViewById(R.id.expenditure);
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("收支明细");
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        Ibtn_back = (ImageButton) findViewById(R.id.back);
    }

    private void initEvent() {
        Tv_income.setOnClickListener(this);
        Tv_expenditure.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        Ibtn_back.setOnClickListener(this);
    }

    private void InitViewPager() {
        // List order fixes the page indices: 0 is IncomeFragment and 1 is ExpenditureFragment.
        // onClick and onPageSelected rely on these indices.
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        Fragment incomeFragment = new IncomeFragment();//收入明细
        Fragment expenditureFragment = new ExpenditureFragment();//支出明细
        fragmentList.add(incomeFragment);
        fragmentList.add(expenditureFragment);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragmentList));
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickFilter.isFastClick flags are ignored, so rapid taps do not reach the
        // switch.
        if (!ClickFilter.isFastClick()) {//防止暴力点击
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.income:
                    //当点击了第一个按钮
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.expenditure:
                    //当点击了第二个按钮
                    viewPager.setCurrentItem(1);
                    break;
            }
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Each case restyles only when arriving from the other page. For example, going from 1
            // to 0 turns the income tab green with white text and greys the expenditure tab.
            // Reselecting the recorded page changes nothing.
            switch (position) {
                case 0:
                    if (currentItem == 1) {
                        Tv_income.setBackgroundResource(R.drawable.button_left_harf_arc_green);
                        Tv_income.setTextColor(Color.WHITE);
                        Tv_expenditure.setBackgroundResource(R.drawable.button_right_harf_arc_white_green);
                        Tv_expenditure.setTextColor(0xffbfbfbf);
                    }
                    break;
                case 1:
                    if (currentItem == 0) {
                        Tv_expenditure.setBackgroundResource(R.drawable.button_right_harf_arc_green);
                        Tv_expenditure.setTextColor(Color.WHITE);
                        Tv_income.setBackgroundResource(R.drawable.button_left_harf_arc_white_green);
                        Tv_income.setTextColor(0xffbfbfbf);
                    }
                    break;
            }
            // Saved after the switch so its checks compare against the previously selected page.
            currentItem = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
}
