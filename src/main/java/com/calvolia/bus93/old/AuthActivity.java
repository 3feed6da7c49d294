/*
 * Hosts a two-tab pager with a sliding underline under the tab labels. InitWidth measures the
 * screen and sets the underline's x stops; InitViewPager reads those stops to place the line and
 * fills the pager with two AuthCompanyFragment pages. Tapping a tab label moves the pager, and the
 * page listener then animates the line from its last stop to the new one and remembers where it
 * ended.
 */
package com.calvolia.bus93.old;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 认证页面
 * 
 */
public class AuthActivity extends FragmentActivity implements View.OnClickListener {

	private ImageButton IBtn_back;
	private TextView Tv_title;
	private TextView Tv_tab_all;
	private TextView Tv_tab_now;
	private ViewPager viewPager;
	// viewPager是直接将fragment添加到adapter中，而不是将整个fragment页面添加到adapter中。
	private ArrayList<Fragment> fragmentList;
	private ImageView ivBottomLine;
	// 代表底部滚动条的长度
	private int bottomLineWidth;
	/**
	 * Gap from a tab's left edge to the underline that centres the line in that tab, and also tab
	 * 0's stop.
	 */
	private int offset = 0;// 图片移动的偏移量
	private int position_one;// 页卡1
	private int position_zero;// 页卡0
	/**
	 * x where the last animation ended; every new animation starts from it so the line does not
	 * jump back.
	 */
	private int position_old;
	private int position_now;
	TranslateAnimation animation;

	/**
	 * Number of tabs; the screen width is split into this many equal parts.
	 */
	public static final int num = 2;
	ImageButton title_img_left;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 关闭Activity头部
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.auth_activity);

		initView();
		initEvent();
		// Must run before InitViewPager: it binds ivBottomLine and sets offset and position_zero,
		// which InitViewPager's first animation reads.
		InitWidth();
		InitViewPager();
	}

	private void initView() {
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("认证");
		IBtn_back = (ImageButton) findViewById(R.id.back);
		Tv_tab_all = (TextView) findViewById(R.id.tv_tab_all);
		Tv_tab_now = (TextView) findViewById(R.id.tv_tab_now);

		viewPager = (ViewPager) findViewById(R.id.content);
		// 保留在内存中的数量
		viewPager.setOffscreenPageLimit(3);

	}

	private void initEvent() {
		IBtn_back.setOnClickListener(this);
		Tv_tab_all.setOnClickListener(this);
		Tv_tab_now.setOnClickListener(this);
		// 设置监听器，自动执行onPageSelected函数
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void InitViewPager() {
		
		// viewPager默认首先显示children[0]，即第一个页面、第一项.setCurrentItem(参数item)来确定跳转到哪个页面
		viewPager.setCurrentItem(0);
		// setAnimation(new TranslateAnimation(开始x，结束x，开始y，结束y))
		// 移动动画，从平移Animation继承
		animation = new TranslateAnimation(position_zero, offset,
				0, 0);
		// 动画是否保持动画状态
		animation.setFillAfter(true);
		// 动画切换时间
		animation.setDuration(300);
		// 将动画应用到底部滚动条上
		ivBottomLine.startAnimation(animation);

		fragmentList = new ArrayList<Fragment>();// 2个Fragment对象
		// Both tabs use separate instances of the same fragment class.
		Fragment LuckFragment_all = new AuthCompanyFragment();
		Fragment LuckFragment_now = new AuthCompanyFragment();

		fragmentList.add(LuckFragment_all);
		fragmentList.add(LuckFragment_now);


		// 给ViewPager设置适配器，每个页中有一个适配器
		viewPager.setAdapter(new ViewPagerAdapter(
				getSupportFragmentManager(), fragmentList));
	}

	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		// 获取底部滚动条的布局文件的宽度
		bottomLineWidth = ivBottomLine.getLayoutParams().width;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 得到屏幕的宽度
		int screenW = dm.widthPixels;

		// 将屏幕的宽度平分成 num 份，（屏幕的宽度的一半-线条宽度）/ 2
		offset = (screenW / num - bottomLineWidth) / 2;
		// 计算出平分的每一份的长度
		int distance_one = screenW / num;

		// 页卡1 位置
		// 初始位置 + 一份的距离
		position_one = offset + distance_one;

		// 页卡0 位置
		position_zero = offset;

		// The line starts under tab 0, so the first move begins from tab 0's stop.
		position_old = offset;
	}

	/** 头部按钮交互 */
	@Override
	public void onClick(View v) {
		
		// Taps ClickFilter reports as too fast are ignored.
		if (!ClickFilter.isFastClick()){
		
		switch (v.getId()) {
		// setCurrentItem(参数item)来确定跳转到哪个页面
		case R.id.tv_tab_all:
			// Only the page changes here; onPageSelected moves the underline.
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_tab_now:
			viewPager.setCurrentItem(1);
			break;
		case R.id.back:
			finish();
			break;
		}
		
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:// 移动到页卡0
				position_now = position_zero;
				// From 760 back to 220 in the example, then 220 is stored as the new start.
				animation = new TranslateAnimation(position_old, position_now, 0,
						0);
				position_old = position_now;
				break;
			case 1:
				position_now = position_one;
				animation = new TranslateAnimation(position_old, position_now, 0,
						0);
				position_old = position_now;
				break;
			default:
			}
			// 将此属性设置为 true 可使变换在动画之后保持其状态，但是从动画定义中获取的状态除外
			animation.setFillAfter(true);
			// 设置动画一次执行的时长（单位是毫秒）
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	

	
	
}
