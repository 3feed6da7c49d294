/*
 * Hosts three list fragments in a ViewPager behind three text tabs and slides an underline image
 * to the tab of the selected page. onActivityCreated finds the views and sets the tab and page
 * listeners. It then computes the underline positions in InitWidth, and only after that builds the
 * pager in InitViewPager, whose first animation needs those positions and the image that InitWidth
 * looks up. A tab click moves the pager, and onPageSelected animates the underline from the
 * position saved in position_old to the new one, then saves the new position.
 */
package com.calvolia.bus93.old;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.adapter.ViewPagerAdapter;
import com.calvolia.bus93.main.BaseFragment;

import java.util.ArrayList;

/** 
 * 
 * 从 @link{BaseFragment}继承来
 */ 
public class GrabLuckFragment extends BaseFragment implements View.OnClickListener{
	private TextView Tv_tab_all;
	private TextView Tv_tab_now;
	private TextView Tv_tab_finish;
	private ViewPager viewPager;

	private ArrayList<Fragment> fragmentList;
	private ImageView ivBottomLine;
	/**
	 * Pixel x of the underline under each tab, computed in InitWidth.
	 */
	private int position_one;						//点击全部的偏移量
	private int position_two;						//点击已开抢的偏移量
	private int position_three;						//点击已完成的偏移量
	/**
	 * Where the last animation left the underline; the next one starts here, so the slide never
	 * jumps.
	 */
	private int position_old;								//记录上一次滑动的位移量
	private int position_now;
	private int offset = 0;							// 动画图片偏移量
	private int bottomLineWidth;					// 图片宽度

	/**
	 * Number of pages and tabs. It sets the offscreen limit and splits the screen width into equal
	 * tab slots.
	 */
	public static final int num = 3;				//可切换界面数量

	/*
	 * 生成动画
	 */
	TranslateAnimation animation; 
	
	/** 
     * 创建Fragment的界面
     */  
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		 View view = inflater.inflate(
				 R.layout.grabluck, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initEvent();
		// Must run before InitViewPager, which animates ivBottomLine using position_one and
		// offset.
		InitWidth();
		InitViewPager();
	}

	 /** 
	 * 
     * 初始化控件
     */
	private void initView(){
	  	//获取控件对象
		Tv_tab_all = (TextView) getActivity().findViewById(R.id.tv_tab_all);
		Tv_tab_now = (TextView) getActivity().findViewById(R.id.tv_tab_now);
		Tv_tab_finish = (TextView) getActivity().findViewById(R.id.tv_tab_finish);
	    viewPager = (ViewPager) getActivity().findViewById(R.id.content); 
	    
	    // With three pages and a limit of three, switching pages never destroys another page, so
	    // each list keeps its rows.
	    viewPager.setOffscreenPageLimit(num);         //界面数量
	}
	
	private void initEvent(){
		//设置按钮监听
		Tv_tab_all.setOnClickListener(this);
		Tv_tab_now.setOnClickListener(this);
		Tv_tab_finish.setOnClickListener(this);
		
	    // 给ViewPager 设置滑动监听  
	    viewPager.setOnPageChangeListener(new MyOnPageChangeListener());  
	} 
	
	 /** 
	 * 
     * 初始化ViewPager设置相关参数
     */
    private void InitViewPager() {
		// 设置当前页默认选项
    	viewPager.setCurrentItem(num);
    	// position_one equals offset, so this is a zero-distance move (80 to 80 with the example
    	// in InitWidth). Its fill-after holds the underline under the first tab.
    	animation = new TranslateAnimation(position_one, offset, 0, 0);		//从当前界面跳到动画结束界面
		animation.setFillAfter(true);										// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
		animation.setDuration(300);											// 动画持续时间，单位毫秒，这里为300。
		ivBottomLine.startAnimation(animation);								// 是用ImageView来显示动画的
    	
        //准备要添加的Fragment  
    	fragmentList = new ArrayList<Fragment>();  
    	// This order fixes the page indexes that onClick and onPageSelected use: 0
    	// GrabLuckAllFragment, 1 GrabLuckNowFragment, 2 GrabLuckFinishFragment.
    	Fragment LuckFragment_all = new GrabLuckAllFragment();
        Fragment LuckFragment_now = new GrabLuckNowFragment();
        Fragment LuckFragment_findish = new GrabLuckFinishFragment();
        //添加到Fragment的集合中  
        fragmentList.add(LuckFragment_all);  
        fragmentList.add(LuckFragment_now);
        fragmentList.add(LuckFragment_findish);
        
        //设置适配器  
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), fragmentList));
    }
    
	 /** 
	 * 
     * 初始化计算动画参数
     */
    private void InitWidth() {
		ivBottomLine = (ImageView) getActivity().findViewById(R.id.iv_bottom_line);
		// Takes the width from the layout params, i.e. the width declared in the layout, which is
		// available before measurement.
		bottomLineWidth = ivBottomLine.getLayoutParams().width;//获取图片宽度

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);	//获取屏幕尺寸
		int screenW = dm.widthPixels;											// 屏幕宽度
		// Centres the underline in a tab slot, with integer division. Example: screenW 1080 and
		// bottomLineWidth 200 give slots of 360, offset (360 - 200) / 2 = 80, and positions 80,
		// 440 and 800.
		offset = (screenW / num - bottomLineWidth) / 2;							// 计算偏移量

		//计算各个界面动画ImageView从0点开始移动的距离
		int component = screenW / num;											//计算每个界面的平均值
		position_one = offset;													//第一个界面ImageView距离0位置的距离
		position_two = component + offset;										//第二个界面ImageView距离0位置的距离
		position_three = component * 2 + offset;								//第三个界面ImageView距离0位置的距离
		//设置开始ImageView距离0位置的距离
		position_old = position_one;
	}
    
    /*
	 * 重写onClick()方法
     * 控制ViewPager服从滑动
	 */
	@Override
	public void onClick(View v) {
		// Only changes the page. The underline moves in onPageSelected, which the pager calls for
		// taps and swipes alike.
		if (!ClickFilter.isFastClick()){							//防止多次点击
			switch (v.getId()) {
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
	}

	 /** 
	 * 
	 * ViewPager滑动监听
	 * 
	 */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
    	public void onPageScrollStateChanged(int arg0) {
		}
    	public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		//页面停止时界面布局显示效果
    	public void onPageSelected(int index) {
			Animation animation = null;
			switch (index) {
			case 0:
				position_now = position_one;
				// Example: going from tab 0 to tab 2 animates from 80 to 800 with the InitWidth
				// numbers, and position_old becomes 800.
				animation = new TranslateAnimation(position_old, position_now, 0, 0);
				position_old = position_now;
				break;
			case 1:
				position_now = position_two;
				animation = new TranslateAnimation(position_old, position_now, 0, 0);
				position_old = position_now;
				break;
			case 2:
				position_now = position_three;
				animation = new TranslateAnimation(position_old, position_now, 0, 0);
				position_old = position_now;
				break;
			}
			// Fill-after keeps the underline at its end point, the value that position_old records
			// for the next animation.
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}
	}
}
