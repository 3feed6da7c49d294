/*
 * Hosts three pager pages of luck records with a tab row and a sliding underline. onCreate binds
 * views and listeners, computes the underline geometry from the screen width, then animates the
 * underline and attaches the three fragments. This order is required, because setupPager uses
 * bottomLine and only initCursor assigns it. Tab taps and the back button go through onClick,
 * while page swipes are reported to a TabPageChangeListener built around this activity.
 */
package com.calvolia.bus93.grab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.FastClickGuard;
import com.calvolia.bus93.adapter.MyFragmentPagerAdapter;
import com.calvolia.bus93.main.BaseFragmentActivity;

import java.util.ArrayList;

public class MyGrabLuckActivity extends BaseFragmentActivity implements View.OnClickListener{
	private TextView tvTitle;
	private ImageButton toExit;
	private TextView tvAll;
	private TextView tvNow;
	private TextView tvFinish;

	ImageView bottomLine;
	private int cursorOffset = 0;//图片偏移量
	int pendingIndex;
	int currentX;//图片当前位置
	int tabAllX;//第一个选项卡的位置
	int tabNowX;//第二个选项卡的位置
	int tabFinishX;//第三个选项卡的位置
	private ViewPager viewPager;//ViewPager类,用来实现滑动功能
	TranslateAnimation cursor;//动画
	private int lineWidth;//下划线宽度
	private ArrayList<Fragment> fragments;
	
	private void initViews() {

		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("我的手气记录");

		toExit = (ImageButton) findViewById(R.id.back);
		tvAll   = (TextView) findViewById(R.id.tv_tab_all);
		tvNow  = (TextView) findViewById(R.id.tv_tab_now);
		tvFinish = (TextView) findViewById(R.id.tv_tab_finish);
		viewPager = (ViewPager) findViewById(R.id.content);//获取ViewPager对象

		// 页面缓存3个不被销毁
		viewPager.setOffscreenPageLimit(3);

	}

	/**
	 * Runs before setupPager attaches the adapter, so the pager already has its page listener when
	 * the first page is shown.
	 */
	private void bindListeners() {
		toExit.setOnClickListener(this);
		tvAll.setOnClickListener(this);
		tvNow.setOnClickListener(this);
		tvFinish.setOnClickListener(this);
		// 设置滑动监听
		viewPager.setOnPageChangeListener(new TabPageChangeListener(this));

		}
	
	private void setupPager() {

		viewPager.setCurrentItem(0);//viewpage跳转到0页
		//声明一个动画对象设置到bottomLine当中,第一个参数指的是x轴开始的位置,第二个参数是x轴结束的位置,后面两个是y轴开始和结束的位置
		cursor = new TranslateAnimation(currentX, cursorOffset, 0, 0);
		// Both ends come from initCursor and are equal at this point, so the animation holds the
		// underline under the first tab; fill-after keeps it there once the 300 ms run ends.
		cursor.setFillAfter(true);
		cursor.setDuration(300);
		bottomLine.startAnimation(cursor);
		
		// List order sets the page indexes: all is 0, now is 1 and finish is 2, matching the tab
		// cases in onClick.
		fragments = new ArrayList<Fragment>();
		AllLuckFragment all = new AllLuckFragment();
		NowLuckFragment now = new NowLuckFragment();
		FinishedLuckFragment finish = new FinishedLuckFragment();
		
		//将实例化的类封装到fragments当中
		fragments.add(all);
		fragments.add(now);
		fragments.add(finish);
		//设置Adapter进行滑动
		MyFragmentPagerAdapter fa = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(fa);

	}

	private void initCursor() {

		bottomLine = (ImageView) findViewById(R.id.iv_bottom_line);//下滑线

		// Reads the width from the layout params, so this is the value declared in the layout, not
		// a measured width; a wrap or match setting would give a negative number here.
		lineWidth = bottomLine.getLayoutParams().width;
		DisplayMetrics metrics = new DisplayMetrics();//获取屏幕 分辨率 的类
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		
		//通过屏幕宽度和图宽进行计算得出偏移量,三个按钮,宽度应该都是1/3
		cursorOffset = ((width / 3) - lineWidth)/2; // 计算偏移量 = (屏幕宽度的1/3-图片宽度)/2
		// Each tab spans a third of the screen. With a 1080 px width and a 120 px line,
		// cursorOffset is (360 - 120) / 2 = 120, so the line sits at x 120, 480 and 840 for the
		// three tabs.
		int bottomWidth = width / 3;
		// The underline starts under the first tab, so currentX and tabAllX both equal
		// cursorOffset.
		currentX = cursorOffset;
		tabNowX = cursorOffset + bottomWidth;
		tabFinishX = 2 * bottomWidth + cursorOffset;
		tabAllX = cursorOffset;//第一个选项卡初始的位置跟图片一样
	}
	
	@Override
	public void onClick(View v) {
		// A tap that FastClickGuard reports as fast is ignored before any page switch or finish.
		if (FastClickGuard.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_tab_all:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_tab_now:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_tab_finish:
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise Android throws when
		// the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grab_myrecord);

		initViews();
		bindListeners();
		initCursor();//初始化头部选项卡
		setupPager();//初始化列表区域
	}
	
}
