// Stand-in for Weibo sign-in: there is no Weibo SDK and no backend path for it here,
// so this screen only tells the user that Weibo is not available and finishes at once.
package com.calvolia.bus93.wbapi;

import android.app.Activity;
import android.os.Bundle;

import com.calvolia.bus93.Tool.ToastTool;

// 微博登录
public class WBLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toast is posted on the application context, since the activity is already finishing
        // when it would appear.
        ToastTool.showToast(getApplicationContext(), "微博服务暂不可用");
        // The user is returned to the calling screen at once. With no setResult, a caller waiting
        // for a result receives RESULT_CANCELED.
        finish();
    }
}
