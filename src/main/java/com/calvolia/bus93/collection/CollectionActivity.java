/*
 * Hosts a two-page ViewPager of saved items, with the advert list on page 0 and the goods list on
 * page 1, plus two tab labels above it that switch between them. A tap on a label moves the pager.
 * The pager's page-change listener then restyles both labels, so highlighting follows swipes as
 * well as taps. currentItem holds the last selected page and lets the listener skip a restyle when
 * nothing changed. The back button finishes the activity.
 */
package com.calvolia.bus93.collection;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.adapter.ViewPagerAdapter;
import com.calvolia.bus93.main.BaseFragmentActivity;

import java.util.ArrayList;

/*
 * 收藏界面Activity
 */
public class CollectionActivity extends BaseFragmentActivity implements OnClickListener{
	
	private TextView Tv_notice,Tv_news,Tv_title;
	private ViewPager viewPager;
	private ImageButton Ibtn_back;
	/**
	 * Last page passed to onPageSelected. It starts at 0, the pager's first page.
	 */
	private int currentItem;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView; Android rejects it
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collection);
		initView();
		initEvent();
		// Runs last, because it needs viewPager, which initView finds.
		InitViewPager();
	}
	
	private void initView() {
		Tv_notice = (TextView) findViewById(R.id.notice);
		Tv_news = (TextView) findViewById(R.id.news);
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("收藏列表");
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		Ibtn_back = (ImageButton) findViewById(R.id.back);
	}
	private void initEvent() {
		Tv_notice.setOnClickListener(this);
		Tv_news.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		Ibtn_back.setOnClickListener(this);
	}
	
	private void InitViewPager() {
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		Fragment collectionAdvertFragment = new CollectionAdvertFragment();// 收藏列表Fragment
		Fragment collectionCommodityFragment = new CollectionCommodityFragment();// 商城Fragment
		// The order of adding sets the page indexes (advert 0, commodity 1) that onClick and
		// onPageSelected rely on.
		fragmentList.add(collectionAdvertFragment);
		fragmentList.add(collectionCommodityFragment);
		// 加载Adapter
		viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(),
				fragmentList));
	}
	
	public class MyOnPageChangeListener implements OnPageChangeListener{
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int position) {
			// Restyles only on a real switch. Selecting page 1 while currentItem is 0 gives the
			// news label its red drawable with white text and the notice label its white drawable
			// with red text. Returning to page 0 swaps them back. Reselecting the same page
			// changes nothing.
			switch(position){
			case 0:
				if(currentItem == 1){
					Tv_notice.setBackgroundResource(R.drawable.button_left_harf_arc_red);
					Tv_notice.setTextColor(Color.WHITE);
					Tv_news.setBackgroundResource(R.drawable.button_right_harf_arc_white_red);
					Tv_news.setTextColor(0xffcc0000);
				}
				break;
			case 1:
				if(currentItem == 0){
					Tv_news.setBackgroundResource(R.drawable.button_right_harf_arc_red);
					Tv_news.setTextColor(Color.WHITE);
					Tv_notice.setBackgroundResource(R.drawable.button_left_harf_white);
					Tv_notice.setTextColor(0xffcc0000);
				}
				break;
			}
			currentItem = position;
		}
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	public void onClick(View v) {
		// 防止多次点击的过滤器
		if (ClickFilter.isFastClick()) {
			return;
		}
		// Label taps only call setCurrentItem. The pager reports a page change through
		// onPageSelected, so styling happens there rather than here.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.notice:
			viewPager.setCurrentItem(0);
			break;
		case R.id.news:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
}
