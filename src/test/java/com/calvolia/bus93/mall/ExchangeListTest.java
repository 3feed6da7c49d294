/*
 * Exercises the mall tab of the main screen: switching between its exchange and grab pages, then
 * the exchange list's paging, its per-row countdowns and opening a goods. The list is a
 * PullToRefreshListView, driven by synthetic touch drags from pull and positioned with scrollTo.
 * Time is advanced on the main Looper so the countdown ticks run. row, scrollTo and pull are
 * package-static and reused by ExchangeQuestionsTest.
 */
package com.calvolia.bus93.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.Screens;
import com.calvolia.bus93.exchange.ExchangeDetailsActivity;
import com.calvolia.bus93.main.MainActivity;
import com.dorrobex.A6984896363788.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

/** The mall tab: its two pages, and the exchange list with its countdowns, paging and rows. */
public class ExchangeListTest extends AppTest {

    @Test
    public void tabsShowTheirPages() throws Exception {
        signIn("13800000001", "secret1");
        MainActivity main = (MainActivity) Screens.launch();
        // square opens the mall tab before its own exchange and grab tabs are used.
        click(main.findViewById(R.id.square));
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        TextView grab = (TextView) main.findViewById(R.id.grab);
        TextView exchange = (TextView) main.findViewById(R.id.exchange);
        click(exchange);
        // The exchange tab maps to page 0 and grab to page 1, and the selected tab's text turns
        // opaque white.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0xffffffff, exchange.getCurrentTextColor());
        click(grab);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0xffffffff, grab.getCurrentTextColor());
    }

    @Test
    public void listsGoodsWithCountdownsPagesAndOpensOne() throws Exception {
        signIn("13800000001", "secret1");
        MainActivity main = (MainActivity) Screens.launch();
        click(main.findViewById(R.id.square));
        click(main.findViewById(R.id.exchange));
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.listView1);
        waitFor(() -> rows(list) == 3);
        View first = row(list, 0);
        assertEquals("39.00元", text(first, R.id.price));
        assertEquals("99.00元", text(first, R.id.costprice));
        assertEquals("距本场结束", text(first, R.id.status));
        // Whole days left are the milliseconds to the end time divided by 86400000, the
        // milliseconds in a day, truncated, so 2.9 days shows as 2.
        long days = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2036-12-31 22:00:00").getTime()
                - System.currentTimeMillis()) / 86400000L;
        assertEquals(String.valueOf(days), text(first, R.id.dayTV));
        // Seconds are read from the row the list laid out, not from a fresh getView copy, because
        // the tick must change the same TextView that was read.
        TextView seconds = (TextView) list.getRefreshableView().getChildAt(0).findViewById(R.id.secondTV);
        int before = Integer.parseInt(seconds.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second later the value drops by one and wraps 0 to 59: (0 + 59) % 60 = 59.
        assertEquals((before + 59) % 60, Integer.parseInt(seconds.getText().toString()));

        // An upward drag at the end loads the next page, adding a fourth row that has not started
        // yet.
        pull(list, -200);
        waitFor(() -> rows(list) == 4);
        assertEquals("距本场开抢", text(row(list, 3), R.id.status));
        assertEquals("89.00元", text(row(list, 3), R.id.price));
        scrollTo(list, 3);
        // The list must sit at its last row for the drag to count as load-more; with no more data
        // it toasts and keeps four rows.
        pull(list, -200);
        waitFor(() -> "没有更多商品了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, rows(list));
        scrollTo(list, 0);
        // A downward drag at the top refreshes back to the first page of three.
        pull(list, 200);
        waitFor(() -> rows(list) == 3);

        ListView view = list.getRefreshableView();
        // Row 1 is goods 502, whose id is passed to the details screen.
        view.performItemClick(view.getAdapter().getView(1, null, view), 1, 1);
        Intent started = nextStarted();
        assertEquals(ExchangeDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("502", started.getStringExtra("id"));
    }

    @Test
    public void aCountdownStopsAtZero() throws Exception {
        signIn("13800000001", "secret1");
        // A single goods two seconds from its end.
        backend.on("Mall/goodlist", p -> new JSONObject().put("isnull", "1").put("to", "1").put("data", new JSONArray()
                .put(new JSONObject().put("id", "501").put("img", "http://img.example/pic/goods501.png").put("lx", "1")
                        .put("day", "0").put("hour", "0").put("minute", "0").put("second", "2")
                        .put("price", "39.00").put("costprice", "99.00"))));
        MainActivity main = (MainActivity) Screens.launch();
        click(main.findViewById(R.id.square));
        click(main.findViewById(R.id.exchange));
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.listView1);
        // Waiting for one laid-out child makes sure the countdown view is attached before time is
        // advanced.
        waitFor(() -> rows(list) == 1 && list.getRefreshableView().getChildCount() == 1);
        View row = list.getRefreshableView().getChildAt(0);
        // Five seconds is more than the two remaining, so every field must hold at 00 instead of
        // going negative.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00", text(row, R.id.dayTV));
        assertEquals("00", text(row, R.id.hourTV));
        assertEquals("00", text(row, R.id.minuteTV));
        assertEquals("00", text(row, R.id.secondTV));
    }

    static View row(PullToRefreshListView list, int row) {
        ListView view = list.getRefreshableView();
        return view.getAdapter().getView(row, null, view);
    }

    /** Scrolls the list to a row, as a user's fling would. */
    static void scrollTo(PullToRefreshListView list, int row) {
        list.getRefreshableView().setSelection(row);
        // Idling the main Looper lets the pending selection and layout run before the next drag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A drag on the list: positive dy pulls down from the top, negative pulls up at the end. */
    static void pull(View view, int dy) {
        // All three events share one down time t and are 50 ms apart.
        long t = SystemClock.uptimeMillis();
        // The drag starts at (100, 400) and ends at 400 + dy, so dy is the drag distance; -200 is
        // an upward drag of 200 pixels.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }
}
