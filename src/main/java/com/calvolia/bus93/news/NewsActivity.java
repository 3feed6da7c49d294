/*
 * Shows a two-page ViewPager, with a NoticeFragment at index 0 and a TidingsFragment at index 1,
 * under two header tabs. onCreate inflates the layout, then finds the views, attaches listeners
 * and installs the pager adapter, in that order, since listeners need the found views. Tapping a
 * tab moves the pager, and the page listener restyles the tabs, so the tab look follows the pager
 * whether the user taps or swipes.
 */
package com.calvolia.bus93.news;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.adapter.ViewPagerAdapter;
import com.calvolia.bus93.main.BaseFragmentActivity;

import java.util.ArrayList;

public class NewsActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ViewPager viewPager;
	private TextView Tv_notice, Tv_news, Tv_title;
	private ImageButton Ibtn_back;
	/**
	 * Index of the last selected page. It starts at 0 to match the notice page shown first, and
	 * lets the tabs be restyled only when the page really changes.
	 */
	private int currentItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		setContentView(R.layout.news);
		initView();
		initEvent();
		InitViewPager();
	}

	private void initView() {
		Tv_notice = (TextView) findViewById(R.id.notice);
		Tv_news = (TextView) findViewById(R.id.news);
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("消息列表");
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		Ibtn_back = (ImageButton) findViewById(R.id.back);
	}

	private void initEvent() {
		Tv_notice.setOnClickListener(this);
		Tv_news.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		Ibtn_back.setOnClickListener(this);
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		/**
		 * 存放Fragment实例对象的容器
		 */
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		/**
		 * Fragment对象
		 */
		Fragment noticeFragment = new NoticeFragment();
		Fragment tidingsFragment = new TidingsFragment();

		// The order of insertion fixes the page indices: notice is 0 and tidings is 1. Both
		// onClick and onPageSelected rely on these indices.
		fragmentList.add(noticeFragment);
		fragmentList.add(tidingsFragment);

		viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(),
				fragmentList));

	}

	@Override
	public void onClick(View v) {
		// Clicks for which ClickFilter.isFastClick() returns true are dropped entirely, the back
		// button included.
		if (!ClickFilter.isFastClick()) {
			switch (v.getId()) {
			case R.id.notice:
				viewPager.setCurrentItem(0);
				break;
			case R.id.news:
				viewPager.setCurrentItem(1);
				break;
			case R.id.back:
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 设置一个监听器当ViewPager中的页面改变时调用
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@SuppressWarnings("deprecation")
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				// Restyle only when coming from page 1. For example, with currentItem 1 and
				// position 0, notice gets the filled red background with white text, and news gets
				// the white background with red text.
				if (currentItem == 1) {
					Tv_notice
							.setBackgroundResource(R.drawable.button_left_harf_arc_red);
					Tv_notice.setTextColor(Color.WHITE);
					Tv_news.setBackgroundResource(R.drawable.button_right_harf_arc_white_red);
					Tv_news.setTextColor(0xffCC0000);
				}
				break;
			case 1:
				// The mirror case: leaving page 0 for page 1 fills the news tab red and turns the
				// notice tab white with red text.
				if (currentItem == 0) {
					Tv_news.setBackgroundResource(R.drawable.button_right_harf_arc_red);
					Tv_news.setTextColor(Color.WHITE);
					Tv_notice.setBackgroundResource(R.drawable.button_left_harf_white);
					Tv_notice.setTextColor(0xffCC0000);
				}
				break;

			default:
				break;
			}
			// Recorded after the switch, so the next call's guard compares against the page being
			// left.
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
