// Stand-in for the JPush SDK: the base activity JPush supplies; here a plain Activity.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
