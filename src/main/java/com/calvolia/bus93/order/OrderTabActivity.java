/*
 * Hosts five order-list tabs on one screen and switches between them by hiding and showing
 * fragments inside R.id.id_content instead of replacing them, so a tab built once keeps its loaded
 * list. The starting tab index comes from the launching intent's "postion" extra, or from the
 * saved Bundle after recreation. onCreate must find the views and wire the listeners before
 * setSelect runs. Each accepted header click clears all five indicator views and passes a tab
 * index to setSelect. setSelect builds that tab's fragment on first use, shows it and reveals its
 * indicator.
 */
package com.calvolia.bus93.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.main.BaseFragmentActivity;

public class OrderTabActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * 声明控件
	 */
	private LinearLayout mTabAll;
	private LinearLayout mTabPaid;
	private LinearLayout mTabDeliver;
	private LinearLayout mTabHarvest;
	private LinearLayout mRefund;

	private TextView Tv_title;
	private ImageButton IBtn_back;

	/**
	 * Per-tab indicator views. All start INVISIBLE, and setSelect makes the chosen tab's one
	 * VISIBLE.
	 */
	private TextView view1;
	private TextView view2;
	private TextView view3;
	private TextView view4;
	private TextView view5;

	/**
	 * Each stays null until its tab is first selected. Index 0 fills Tab01 under tag "0", and so
	 * on up to index 4, which fills Tab05 under tag "4".
	 */
	private Fragment Tab01;
	private Fragment Tab02;
	private Fragment Tab03;
	private Fragment Tab04;
	private Fragment Tab05;

	/**
	 * Tab index kept as a string because the intent extra and the Bundle entry are both strings
	 * under the "postion" key. It must parse to an int from 0 to 4 for setSelect to show a tab.
	 */
	private String postion = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order);
		if (savedInstanceState != null) {
			postion = savedInstanceState.getString("postion");
			// The system restores the tabs already added; they are found by their tags.
			FragmentManager fm = getSupportFragmentManager();
			// The tags match those given in setSelect's add calls. Without these lookups the
			// fields would stay null, and setSelect would add a second fragment over the restored
			// one with the same tag.
			Tab01 = fm.findFragmentByTag("0");
			Tab02 = fm.findFragmentByTag("1");
			Tab03 = fm.findFragmentByTag("2");
			Tab04 = fm.findFragmentByTag("3");
			Tab05 = fm.findFragmentByTag("4");
		} else {
			initData();
		}
		// The value is parsed here but applied only after initView and initEvent, because
		// setSelect touches the indicator views. A null or non-numeric postion makes parseInt
		// throw.
		int p = Integer.parseInt(postion);
		initView();
		initEvent();
		setSelect(p);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	/**
	 * 保存重要的数据
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Written under the same key that onCreate reads back on recreation.
		outState.putString("postion", postion);

		super.onSaveInstanceState(outState);
	}

	private void initData() {
		// Runs only on a fresh start. The caller supplies the tab index as a decimal string; for
		// example, "2" opens the third tab.
		postion = getIntent().getStringExtra("postion");

	}

	private void initEvent() {
		IBtn_back.setOnClickListener(this);

		// All indicators are hidden first so that setSelect's single VISIBLE call leaves only the
		// chosen one showing.
		view1.setVisibility(View.INVISIBLE);
		view2.setVisibility(View.INVISIBLE);
		view3.setVisibility(View.INVISIBLE);
		view4.setVisibility(View.INVISIBLE);
		view5.setVisibility(View.INVISIBLE);

		mTabAll.setOnClickListener(this);
		mTabPaid.setOnClickListener(this);
		mTabDeliver.setOnClickListener(this);
		mTabHarvest.setOnClickListener(this);
		mRefund.setOnClickListener(this);
	}

	private void initView() {
		IBtn_back = (ImageButton) findViewById(R.id.back);
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("我的订单");

		view1 = (TextView) findViewById(R.id.view1);
		view2 = (TextView) findViewById(R.id.view2);
		view3 = (TextView) findViewById(R.id.view3);
		view4 = (TextView) findViewById(R.id.view4);
		view5 = (TextView) findViewById(R.id.view5);

		mTabAll = (LinearLayout) findViewById(R.id.all);
		mTabPaid = (LinearLayout) findViewById(R.id.paid);
		mTabDeliver = (LinearLayout) findViewById(R.id.deliver_goods);
		mTabHarvest = (LinearLayout) findViewById(R.id.harvest);
		mRefund = (LinearLayout) findViewById(R.id.refund);
	}

	/**
	 * Builds one transaction that first hides every existing tab, then either adds the selected
	 * tab's fragment on its first visit or shows it again. At most one tab is visible, and earlier
	 * fragments keep their state. Example: i = 2 on a first visit creates OrderTabDeliverFragment,
	 * adds it with tag "2" and makes view3 visible.
	 */
	private void setSelect(int i) {
		// 1.获取一个FragmentManager
		FragmentManager fm = getSupportFragmentManager();
		// 2.开启一个事务
		FragmentTransaction transaction = fm.beginTransaction();
		// 先隐藏所有的Fragment
		hideFragment(transaction);

		// An index outside 0 to 4 matches no case, so the transaction only hides tabs and no
		// indicator appears.
		switch (i) {

		case 0:
			if (Tab01 == null) {
				Tab01 = new OrderTabAllFragment();
				// 3.往布局中添加Fragment
				transaction.add(R.id.id_content, Tab01, "0");
			} else {
				transaction.show(Tab01);
			}
			view1.setVisibility(View.VISIBLE);
			break;

		case 1:
			if (Tab02 == null) {
				Tab02 = new OrderTabPadFragment();
				transaction.add(R.id.id_content, Tab02, "1");
			} else {
				transaction.show(Tab02);
			}
			view2.setVisibility(View.VISIBLE);
			break;
		case 2:
			if (Tab03 == null) {
				Tab03 = new OrderTabDeliverFragment();
				transaction.add(R.id.id_content, Tab03, "2");
			} else {
				transaction.show(Tab03);
			}
			view3.setVisibility(View.VISIBLE);
			break;
		case 3:
			if (Tab04 == null) {
				Tab04 = new OrderTabHarvestFragment();
				transaction.add(R.id.id_content, Tab04, "3");
			} else {
				transaction.show(Tab04);
			}
			view4.setVisibility(View.VISIBLE);
			break;
		case 4:
			if (Tab05 == null) {
				Tab05 = new OrderTabReturnFragment();
				transaction.add(R.id.id_content, Tab05, "4");
			} else {
				transaction.show(Tab05);
			}
			view5.setVisibility(View.VISIBLE);
			break;

		}
		// 4.提交事务
		transaction.commit();
	}

	/**
	 * Hides rather than removes, so the fragments stay added and keep their data. Tabs never
	 * selected are still null and are skipped.
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (Tab01 != null) {
			transaction.hide(Tab01);
		}
		if (Tab02 != null) {
			transaction.hide(Tab02);
		}
		if (Tab03 != null) {
			transaction.hide(Tab03);
		}
		if (Tab04 != null) {
			transaction.hide(Tab04);
		}
		if (Tab05 != null) {
			transaction.hide(Tab05);
		}

	}

	@Override
	public void onClick(View v) {
		// Clicks for which ClickFilter.isFastClick() returns true are dropped entirely, including
		// the back button.
		if (!ClickFilter.isFastClick()) {

			// Runs before the switch so that the new tab ends up as the only lit indicator. On
			// back, the indicators are cleared just before finish.
			resetImgs();
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// Header ids map to indices 4, 0, 1, 2 and 3 in this switch order, matching the
			// fragment types created for those indices in setSelect.
			case R.id.refund:
				setSelect(4);
				break;
			case R.id.all:
				setSelect(0);
				break;
			case R.id.paid:
				setSelect(1);
				break;
			case R.id.deliver_goods:
				setSelect(2);
				break;
			case R.id.harvest:
				setSelect(3);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Same reset as in initEvent, repeated on every accepted click.
	 */
	private void resetImgs() {
		view1.setVisibility(View.INVISIBLE);
		view2.setVisibility(View.INVISIBLE);
		view3.setVisibility(View.INVISIBLE);
		view4.setVisibility(View.INVISIBLE);
		view5.setVisibility(View.INVISIBLE);
	}

}
