/*
 * Shows a static about page whose title is set in code; the back button closes it, and clicks that
 * ClickFilter flags as fast are ignored.
 */
package com.calvolia.bus93.set;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.main.BaseActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements OnClickListener {
	private ImageButton Btn_back;
	private TextView Tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must run before setContentView, because it throws once
		// content has been set.
		setContentView(R.layout.about_us);
		initview();
		initEvent();
	}

	private void initview() {
		Btn_back = (ImageButton) findViewById(R.id.back);
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("关于我们");
	}

	private void initEvent() {
		Btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (!ClickFilter.isFastClick()) {// 快速点击过滤控件
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			}
		}
	}
}
