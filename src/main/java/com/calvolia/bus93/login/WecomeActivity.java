/*
 * Splash screen that sets up JPush and then, after one second, opens IndexActivity or MainActivity
 * depending on whether a vid has been saved. The decision runs on a java.util.Timer thread, and
 * the activity finishes itself in both branches.
 */
package com.calvolia.bus93.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.SharedPreference;
import com.calvolia.bus93.main.MainActivity;
import com.calvolia.bus93.main.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: WecomeActivity
 * @Description: 欢迎界面
 */
public class WecomeActivity extends InstrumentedActivity {

	private String vid = null;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);

		MyApplication.getInstance().addActivity(this);

		// 极光推送插件初始化
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		Timer timer = new Timer();
		// task is a field initialised when the activity is constructed, so it already exists here;
		// it runs once after 1000 ms.
		timer.schedule(task, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called in the matching lifecycle methods so the
		// two calls stay paired.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			vid = SharedPreference.get(context);
			// An empty stored vid leads to IndexActivity; any other value, null included, goes to
			// MainActivity.
			if ("".equals(vid)) {
				// 未登录，跳转到IndexActivity
				Intent intent_enter = new Intent(WecomeActivity.this, IndexActivity.class);
				startActivity(intent_enter);
				finish();
			} else {
				Intent intent_enter = new Intent(WecomeActivity.this, MainActivity.class);
				startActivity(intent_enter);
				finish();
			}
		}
	};

}
