/*
 * Landing screen with two buttons that open the phone login screen or the registration screen,
 * plus a Back-key handler that asks before leaving. One onClick serves both buttons. The first
 * Back press is consumed and opens a confirmation dialog, and confirming only brings the home
 * screen forward.
 */
package com.calvolia.bus93.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.main.BaseActivity;

public class IndexActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Captured once as this activity, so the dialog built in initExitDialog receives an Activity
     * context.
     */
    private Context context = IndexActivity.this;
    private Button Btn_login;
    private Button Btn_registered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.index);
        initView();
        initEvent();
    }

    private void initView() {
        Btn_login = (Button) findViewById(R.id.login);
        Btn_registered = (Button)findViewById(R.id.registered);
    }

    private void initEvent() {
        Btn_login.setOnClickListener(this);
        Btn_registered.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks for which ClickFilter.isFastClick() returns true are dropped before the switch.
        if(!ClickFilter.isFastClick()){
            switch (v.getId()) {
                case R.id.login:
                    Intent intent_login = new Intent(this,LoginPhoneNumberActivity.class);
                    startActivity(intent_login);
                    break;
                case R.id.registered:
                    Intent intent_registered = new Intent(this, RegisteredActivity.class);
                    startActivity(intent_registered);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a Back press opens the dialog. Returning true without calling
        // super keeps the default Back handling from finishing the activity, while repeat events
        // of a held key fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            initExitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void initExitDialog() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setTitleText("用户退出?")
                .setContentText("是否退出程序?")
                .setCancelText("取消")
                .setConfirmText("确定")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                        // An ACTION_MAIN intent with CATEGORY_HOME moves the launcher to the
                        // front; this activity stays in its task rather than being finished.
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        home.addCategory(Intent.CATEGORY_HOME);
                        startActivity(home);
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .show();
    }
}
