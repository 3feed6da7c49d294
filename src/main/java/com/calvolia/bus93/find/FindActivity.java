/*
 * Hosts four category pages (food, life, travel, shopping) in a ViewPager with four tab labels
 * above it. The start page comes from the "postion" intent extra as a number string or, after
 * recreation, from the saved state, which holds the page that was showing. Tapping a label moves
 * the pager, and every page change, by swipe or tap, reaches MyOnPageChangeListener, which
 * recolours the labels, so labels and pager stay in step. initView must run before initEvent and
 * InitViewPager, which use the views it finds.
 */
package com.calvolia.bus93.find;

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

/**
 * 分类广告：美食、生活、旅游、购物四个页卡，打开时显示 "postion" 指定的页卡
 */
public class FindActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView Tv_title;
    private ImageButton Ibtn_back;
    private TextView[] Tv_tabs;
    private ViewPager viewPager;
    /**
     * Start page as a string index from "0" to "3"; the default is overwritten in onCreate by the
     * intent extra or the saved state.
     */
    private String postion = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_tab_square);
        if (savedInstanceState != null) {
            postion = savedInstanceState.getString("postion");
        } else {
            postion = getIntent().getStringExtra("postion");
        }
        initView();
        initEvent();
        InitViewPager();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The page showing now is saved rather than the launch value, so a recreated screen
        // reopens where the user was.
        outState.putString("postion", String.valueOf(viewPager.getCurrentItem()));
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("发现");
        Ibtn_back = (ImageButton) findViewById(R.id.back);
        Tv_tabs = new TextView[] {(TextView) findViewById(R.id.tv_tab_1),
                (TextView) findViewById(R.id.tv_tab_2),
                (TextView) findViewById(R.id.tv_tab_3),
                (TextView) findViewById(R.id.tv_tab_4)};
        viewPager = (ViewPager) findViewById(R.id.vPager);
    }

    private void initEvent() {
        Ibtn_back.setOnClickListener(this);
        for (TextView tab : Tv_tabs) {
            tab.setOnClickListener(this);
        }
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void InitViewPager() {
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new FindFoodFragment());//美食 classid=1
        fragmentList.add(new FindUseFragment());//生活 classid=2
        fragmentList.add(new FindTourismFragment());//旅游 classid=3
        fragmentList.add(new FindShoppingFragment());//购物 classid=4
        //四个页卡在同一界面里按各自的id查找列表，全部保留
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragmentList));
        int p = Integer.parseInt(postion);
        // setTab is called directly because the change listener may not fire when the start page
        // is already current, as page 0 is.
        viewPager.setCurrentItem(p);
        setTab(p);
    }

    //选中的页卡标题为红色
    private void setTab(int position) {
        for (int i = 0; i < Tv_tabs.length; i++) {
            Tv_tabs[i].setTextColor(i == position ? 0xffCC0000 : 0xff666666);
        }
    }

    @Override
    public void onClick(View v) {
        if (!ClickFilter.isFastClick()) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.tv_tab_1:
                    // Tapping a label only moves the pager; the colours change later through
                    // onPageSelected.
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.tv_tab_2:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.tv_tab_3:
                    viewPager.setCurrentItem(2);
                    break;
                case R.id.tv_tab_4:
                    viewPager.setCurrentItem(3);
                    break;
            }
        }
    }

    /**
     * Recolours the labels on every page change, whether it came from a swipe or a label tap.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            setTab(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
}
