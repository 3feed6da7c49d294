/*
 * Shows a dialog that offers a camera shot or a gallery pick and passes whatever that activity
 * returns straight back to its own caller. Camera and gallery are launched for result with request
 * codes 0 and 1, but onActivityResult ignores the code, hands on the result code and data
 * unchanged, and closes. The cancel button falls to the default branch and closes the window;
 * touches outside the layout also close it.
 */
package com.calvolia.bus93.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.FastClickGuard;
import com.calvolia.bus93.Tool.ToastUtil;
import com.calvolia.bus93.main.BaseActivity;

/**
 * 选择头像图片的弹出窗口
 *
 */

public class SelectPicPopupWindow extends BaseActivity implements View.OnClickListener {

	private Button takePhotoButton,pickPhotoButton,cancelButton;
	private LinearLayout popLayout;

	@Override
	public void onClick(View v) {
		if (FastClickGuard.isFastClick()) {
			return;
		}
		switch (v.getId()) {

		case R.id.pop_layout:
			ToastUtil.show(getApplicationContext(), "提示：点击窗口外部关闭窗口！");
		break;
		case R.id.btn_take_photo:
			// 判断sdcard当前是否可用
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// This intent is started only when external storage is mounted, and no output
				// extra is set on it.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 0);
			} else {
				ToastUtil.show(getApplicationContext(),
						"请确认已经插入SD卡");
                 }
		break;

		case R.id.btn_pick_photo:
			// The pick intent accepts any image type and leaves the choice of source app to the
			// system.
			Intent intent = new Intent();
		    intent.setType("image/*");
		    intent.setAction(Intent.ACTION_GET_CONTENT);
		    startActivityForResult(intent, 1);
		break;

		default:
			finish();
			break;
		}
	}

	/** 拍照或相册选取的结果交给调用者 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is forwarded even when the user cancelled, so the caller must check
		// resultCode and allow for a null data.
		setResult(resultCode, data);
		finish();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avatar_choose_dialog);

		takePhotoButton = (Button) findViewById(R.id.btn_take_photo);//照相
		pickPhotoButton = (Button) findViewById(R.id.btn_pick_photo);//从相册中选取
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		popLayout = (LinearLayout)findViewById(R.id.pop_layout);//弹窗布局，用于方法OnClick()
		
		// This listener consumes taps inside the window, so they never reach onTouchEvent and do
		// not close it.
		popLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		pickPhotoButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);

	}

	/**
	 * 点击窗口外部,窗口消失
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no view consumes, including the down event, finishes the window at once.
		finish();
		return true;
	}
	
}
