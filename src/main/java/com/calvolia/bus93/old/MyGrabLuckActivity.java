/*
 * Hosts three luck-record tabs (all, in progress, redeemed) in a ViewPager and slides an underline
 * cursor beneath the selected tab. onCreate must call InitWidth before InitViewPager, because
 * InitWidth looks up ivBottomLine and computes the three cursor positions that InitViewPager and
 * the page listener animate between. Tab clicks only change the ViewPager page; the cursor then
 * moves in onPageSelected, which tracks the last position in position_old so each animation starts
 * where the previous one ended.
 */
package com.calvolia.bus93.old;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.calvolia.bus93.main.BaseFragmentActivity;

import java.util.ArrayList;

/*
 * 抢手气的主页
 */
public class MyGrabLuckActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageButton IBtn_back;//返回按钮
	private TextView Tv_title;//标题
	private TextView Tv_tab_all;//全部
	private TextView Tv_tab_now;//进行中
	private TextView Tv_tab_finish;//已兑换
	private ViewPager viewPager;
	ImageButton title_img_left;

	private ArrayList<Fragment> fragmentList;

	private ImageView ivBottomLine;//游标
	private int bottomLineWidth;//游标的宽
	private int offset = 0;//移动的距离
	/**
	 * X offsets in pixels of the cursor under tabs 0, 1 and 2; position_old is where the cursor
	 * last came to rest.
	 */
	private int position_zero, position_one, position_two, position_old, position_now;//移动的位置 三个
	/**
	 * Must match the number of fragments added in InitViewPager, since the screen width is split
	 * into this many equal tab slots.
	 */
	public static final int num = 3;//TAB数目
	TranslateAnimation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grab_myrecord);
		initView();
		initEvent();
		InitWidth();
		InitViewPager();
	}

	private void initView() {
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("我的手气记录");
		IBtn_back = (ImageButton) findViewById(R.id.back);
		Tv_tab_all = (TextView) findViewById(R.id.tv_tab_all);
		Tv_tab_now = (TextView) findViewById(R.id.tv_tab_now);
		Tv_tab_finish = (TextView) findViewById(R.id.tv_tab_finish);
		viewPager = (ViewPager) findViewById(R.id.content);
		// A limit of 3 keeps both other pages of the three alive, so switching tabs does not
		// recreate their fragments.
		viewPager.setOffscreenPageLimit(3);

	}

	private void initEvent() {
		IBtn_back.setOnClickListener(this);
		Tv_tab_all.setOnClickListener(this);
		Tv_tab_now.setOnClickListener(this);
		Tv_tab_finish.setOnClickListener(this);

		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void InitViewPager() {
		viewPager.setCurrentItem(0);
		// From and to are both offset here, so this zero-length animation just places the cursor
		// under the first tab and holds it there with fill-after.
		animation = new TranslateAnimation(position_zero, offset, 0, 0);
		animation.setFillAfter(true);// true:图片停在动画结束位置
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
		fragmentList = new ArrayList<Fragment>();
		Fragment LuckFragment_all = new MyGrabLuckAllFragment();
		Fragment LuckFragment_now = new MyGrabLuckNowFragment();
		Fragment LuckFragment_findish = new MyGrabLuckFinishFragment();

		fragmentList.add(LuckFragment_all);
		fragmentList.add(LuckFragment_now);
		fragmentList.add(LuckFragment_findish);

		viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragmentList));
	}

	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		// Read from the layout params, so the cursor needs a fixed width in the layout for the
		// centring math to hold.
		bottomLineWidth = ivBottomLine.getLayoutParams().width;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor in each slot: with a 1080 px screen and a 200 px cursor, avg is 360
		// and offset is (360 - 200) / 2 = 80, giving positions 80, 440 and 800.
		offset = (screenW / num - bottomLineWidth) / 2;
		int avg = screenW / num;
		position_zero = offset;
		position_one = offset + avg;
		position_two = offset + 2 * avg;

		position_old = offset;
	}


	public void onClick(View v) {
		if (!ClickFilter.isFastClick()) {
			switch (v.getId()) {
			case R.id.tv_tab_all:
				viewPager.setCurrentItem(0);
				break;
			case R.id.tv_tab_now:
				viewPager.setCurrentItem(1);
				break;
			case R.id.back:
				finish();
				break;
			case R.id.tv_tab_finish:
				viewPager.setCurrentItem(2);
				break;
			}
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {


		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				position_now = position_zero;
				// Animates from where the cursor last stopped, e.g. going from tab 0 to tab 2
				// slides it from 80 to 800 in one move.
				animation = new TranslateAnimation(position_old, position_now, 0, 0);
				position_old = position_now;

				break;
			case 1:
				position_now = position_one;
				animation = new TranslateAnimation(position_old, position_now, 0, 0);
				position_old = position_now;
				break;
			case 2:
				position_now = position_two;
				animation = new TranslateAnimation(position_old, position_now, 0, 0);
				position_old = position_now;
				break;

			}
			// Fill-after keeps the cursor at the end point, which is why position_old must be
			// updated to match.
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

	}
	
}
