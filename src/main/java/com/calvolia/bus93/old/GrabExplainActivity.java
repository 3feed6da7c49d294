/*
 * Shows a fixed instructions screen whose title is set in code, with a back button that finishes
 * the activity.
 */
package com.calvolia.bus93.old;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.main.BaseActivity;

public class GrabExplainActivity extends BaseActivity implements OnClickListener {

	private TextView Tv_title;
	private ImageButton Ibtn_back;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grab_explain);

		initView();
		initEvent();
	}

	// Mothed

	private void initView() {
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("抢手气操作说明");
		Ibtn_back = (ImageButton) findViewById(R.id.back);
	}

	private void initEvent() {
		Ibtn_back.setOnClickListener(this);
	}

	public void onClick(View v) {

		// Back taps that ClickFilter.isFastClick reports as too quick are ignored.
		if (!ClickFilter.isFastClick()) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			}
		}
	}

}
