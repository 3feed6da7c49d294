/*
 * Settings screen showing the app's cache size, with rows to clear app data and to open the about
 * page. initView reads the size from DataCleanManager once at start. The clean handler calls
 * cleanApplicationData and then reads the size again, so the label shows the result.
 */
package com.calvolia.bus93.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.main.BaseActivity;

/**
 * 系统设置
 */
public class SystemSettingActivity extends BaseActivity implements
		OnClickListener {
	private Context context = this;
	private TextView Tv_title, Tv_size;
	private ImageButton IBtn_back;
	private RelativeLayout Rlyt_about, Rlyt_clean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must come after requestWindowFeature above, which throws once content is set.
		setContentView(R.layout.building);
		initView();
		initEvent();
	}

	/**
	 * @see 初始化控件
	 */
	private void initView() {
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("设置");
		IBtn_back = (ImageButton) findViewById(R.id.back);
		Tv_size = (TextView) findViewById(R.id.size);
		Rlyt_clean = (RelativeLayout) findViewById(R.id.clean);
		Rlyt_about = (RelativeLayout) findViewById(R.id.about);

		// A failed size lookup is only printed, leaving the label with its layout text.
		try {
			// 为展示缓存大小赋值
			Tv_size.setText(DataCleanManager.getCacheSize(context.getCacheDir()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @see 初始化监听器
	 */
	private void initEvent() {
		Rlyt_about.setOnClickListener(this);
		IBtn_back.setOnClickListener(this);
		Rlyt_clean.setOnClickListener(this);
	}

	/**
	 * @see 监听方法
	 */
	@Override
	public void onClick(View v) {
		if (!ClickFilter.isFastClick()) {// 快速点击过滤控件
			switch (v.getId()) {
			case R.id.back:// 返回上一页
				finish();
				break;

			case R.id.clean:// 清除缓存
				// The size is read again after cleaning so the label updates without reopening the
				// screen.
				DataCleanManager.cleanApplicationData(context);
				try {
					Tv_size.setText(DataCleanManager.getCacheSize(context
							.getCacheDir()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.about:// 关于我们
				Intent intent = new Intent(context, AboutUsActivity.class);
				startActivity(intent);
				break;
			}
		}
	}
}
