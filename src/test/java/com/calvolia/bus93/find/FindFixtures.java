/*
 * Shared steps for the find tab's tests, built on AppTest. Before each test the stored city is
 * reset. The helpers drive gestures on pull-to-refresh views, fetch list rows once they exist, and
 * seed an address in the backend's addresses table.
 */
package com.calvolia.bus93.find;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.Tool.MyDate;
import com.calvolia.stubs.backend.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;

import java.time.Duration;
import org.junit.Before;

/** Shared steps of the find tab's tests. */
public abstract class FindFixtures extends AppTest {

    /** No city chosen yet, as on a fresh start. */
    @Before
    public void noCity() {
        // Each test starts with an empty city, so a city chosen in one test does not carry over;
        // CityTest relies on this "".
        MyDate.setCity("");
    }

    /** Scrolls a pull-to-refresh view to its start and pulls it down, or to its end and pulls it up. */
    protected static void pull(View view, boolean down) {
        // Only a list view is scrolled first; other views, such as the home's scroll view, receive
        // the gesture as they are.
        if (view instanceof PullToRefreshListView) {
            ListView list = ((PullToRefreshListView) view).getRefreshableView();
            list.setSelection(down ? 0 : list.getCount() - 1);
        }
        // Idles the main looper for 100 ms so the selection takes effect before the touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // A pull down drags from y 300 to 600, which is 300 px downward; a pull up drags from 300
        // to 0.
        int to = down ? 600 : 0;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** A row of the list as the user sees it (its view). */
    protected static View row(ListView list, int position) throws Exception {
        // getChildAt counts visible children, so position equals the adapter position only while
        // the list is scrolled to its top.
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** Taps a row of a list. */
    protected static void tap(ListView list, int position) throws Exception {
        View row = row(list, position);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Runs the work the click queued, so a started activity can be read right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An address of the user on the server (the addresses table), default or not. */
    protected JSONObject address(State.User user, String name, String tel, String address, boolean isDefault)
            throws Exception {
        // isdefault is "2" for the default address and "1" otherwise. The address field joins
        // province, city, district and detail with spaces, for example 北京市 北京市 朝阳区 望京街9号.
        JSONObject row = new JSONObject().put("id", backend.state.nextId()).put("vid", user.vid).put("name", name)
                .put("tel", tel).put("province", "北京市").put("city", "北京市").put("district", "朝阳区")
                .put("detail", address).put("address", "北京市 北京市 朝阳区 " + address)
                .put("isdefault", isDefault ? "2" : "1");
        backend.state.table("addresses").add(row);
        return row;
    }
}
