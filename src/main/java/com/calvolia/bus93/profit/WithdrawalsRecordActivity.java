/*
 * Shows the user's withdrawal records as three pages of a ViewPager (all, pending, complete), with
 * three tab TextViews above it. Tapping a tab moves the pager to that page. Every page change,
 * whether from a swipe or a tap, goes through MyOnPageChangeListener, which restyles the tabs.
 * onCreate finds the views, attaches the listeners, and only then builds the fragments, in the
 * fixed order 0, 1, 2 that the tab ids map to. The field currentItem holds the previously selected
 * page between listener calls, so the styling switch can compare the old page with the new one.
 */
package com.calvolia.bus93.profit;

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

public class WithdrawalsRecordActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ArrayList<Fragment> fragmentList;
	private ViewPager viewPager;
	private TextView Tv_all, Tv_pending, Tv_complete, Tv_title;
	ImageButton title_img_left;
	/**
	 * Starts at 0 to match the ViewPager's initial page, and changes only at the end of
	 * onPageSelected.
	 */
	private int currentItem;
	private ImageButton IBtn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.withdrawals_record);
		// initView must come first, since initEvent and InitViewPager use the fields it assigns.
		initView();
		initEvent();
		InitViewPager();
	}

	private void initView() {
		Tv_all = (TextView) findViewById(R.id.all);
		Tv_pending = (TextView) findViewById(R.id.pending);
		Tv_complete = (TextView) findViewById(R.id.complete);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		IBtn_back = (ImageButton) findViewById(R.id.back);
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("提现记录");
	}

	private void initEvent() {
		Tv_all.setOnClickListener(this);
		Tv_pending.setOnClickListener(this);
		Tv_complete.setOnClickListener(this);
		IBtn_back.setOnClickListener(this);
		// This listener also fires for the setCurrentItem calls in onClick, so tab styling is
		// handled in one place for both taps and swipes.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void InitViewPager() {
		fragmentList = new ArrayList<Fragment>();
		Fragment wthdrawalsRecordAllFragment = new WithdrawalsRecordAllFragment();
		Fragment withdrawalsRecordPendingFragment = new WithdrawalsRecordPendingFragment();
		Fragment withdrawalsRecordCompleteFragment = new WithdrawalsRecordCompleteFragment();
		fragmentList.add(wthdrawalsRecordAllFragment);
		fragmentList.add(withdrawalsRecordPendingFragment);
		fragmentList.add(withdrawalsRecordCompleteFragment);
		viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragmentList));
		// With only three pages, a limit of 3 keeps every fragment alive, so switching tabs never
		// rebuilds a list or repeats its first request.
		viewPager.setOffscreenPageLimit(3);
	}

	@Override
	public void onClick(View v) {
		// Clicks for which ClickFilter.isFastClick() returns true are dropped, including the back
		// button.
		if (!ClickFilter.isFastClick()) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.all:
			// The page indices match the order in which InitViewPager added the fragments.
			viewPager.setCurrentItem(0);
			break;
		case R.id.pending:
			viewPager.setCurrentItem(1);
			break;
		case R.id.complete:
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				if (currentItem == 1) {
					Tv_all.setBackgroundResource(R.drawable.button_left_harf_arc_red);
					Tv_all.setTextColor(0xffffffff);
					Tv_pending.setBackgroundResource(R.drawable.button_middle_white_red);
					Tv_pending.setTextColor(0xffcc0000);
					Tv_complete.setBackgroundResource(R.drawable.button_right_harf_arc_white_red);
					Tv_complete.setTextColor(0xffcc0000);
				}
				if (currentItem == 2) {
					Tv_all.setBackgroundResource(R.drawable.button_left_harf_arc_red);
					Tv_all.setTextColor(0xffffffff);
					Tv_pending.setBackgroundResource(R.drawable.button_middle_white_red);
					Tv_pending.setTextColor(0xffcc0000);
					Tv_complete.setBackgroundResource(R.drawable.button_right_harf_arc_white_red);
					Tv_complete.setTextColor(0xffcc0000);
				}
				break;
			case 1:
				if (currentItem == 0) {
					Tv_all.setBackgroundResource(R.drawable.button_left_harf_white);
					Tv_all.setTextColor(0xffcc0000);
					Tv_pending.setBackgroundResource(R.drawable.button_middle_red);
					Tv_pending.setTextColor(0xffffffff);
					Tv_complete.setBackgroundResource(R.drawable.button_right_harf_arc_white_red);
					Tv_complete.setTextColor(0xffcc0000);
				}
				if (currentItem == 2) {
					Tv_all.setBackgroundResource(R.drawable.button_left_harf_white);
					Tv_all.setTextColor(0xffcc0000);
					Tv_pending.setBackgroundResource(R.drawable.button_middle_red);
					Tv_pending.setTextColor(0xffffffff);
					Tv_complete.setBackgroundResource(R.drawable.button_right_harf_arc_white_red);
					Tv_complete.setTextColor(0xffcc0000);
				}
				break;
			case 2:
				if (currentItem == 0) {
					Tv_all.setBackgroundResource(R.drawable.button_left_harf_white);
					Tv_all.setTextColor(0xffcc0000);
					Tv_pending.setBackgroundResource(R.drawable.button_middle_white_red);
					Tv_pending.setTextColor(0xffcc0000);
					Tv_complete.setBackgroundResource(R.drawable.button_right_harf_arc_red);
					Tv_complete.setTextColor(0xffffffff);
				}
				if (currentItem == 1) {
					Tv_all.setBackgroundResource(R.drawable.button_left_harf_white);
					Tv_all.setTextColor(0xffcc0000);
					Tv_pending.setBackgroundResource(R.drawable.button_middle_white_red);
					Tv_pending.setTextColor(0xffcc0000);
					Tv_complete.setBackgroundResource(R.drawable.button_right_harf_arc_red);
					Tv_complete.setTextColor(0xffffffff);
				}
				break;
			default:
				break;
			}
			// Has to stay after the switch, because the switch reads the old value.
			currentItem = position;
		}

		/**
		 * Left empty: only the final selection affects the tabs, not scroll progress or drag
		 * state.
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
}
