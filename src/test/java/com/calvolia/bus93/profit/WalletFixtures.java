/*
 * Shared base for the wallet tests. Helpers insert bank cards and ledger rows into the stub
 * backend's state with fresh ids. Others read and tap list rows through the adapter, drag a
 * pull-to-refresh view, and build a list answer or fail on demand. Tests add rows first, open a
 * screen, then use rows, row, tap and pull. Because rows returns -1 before an adapter exists,
 * waits on a count never pass early.
 */
package com.calvolia.bus93.profit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calvolia.bus93.AppTest;
import com.calvolia.stubs.backend.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

/** Bank cards and ledger rows as the other controllers' paths leave them (stubs/backend/TABLES.md), and shared moves. */
public abstract class WalletFixtures extends AppTest {

    /** A bank card of the user; status "4" = verified. */
    protected JSONObject card(State.User user, String bankname, String banknum, String bankclass, String status)
            throws Exception {
        // Each card gets a fresh id from the backend state so several cards of one user stay
        // distinct; the remaining fields are fixed.
        JSONObject card = new JSONObject().put("id", backend.state.nextId()).put("vid", user.vid)
                .put("banknum", banknum).put("truename", "张三").put("bankname", bankname).put("bankclass", bankclass)
                .put("banktype", "储蓄卡").put("status", status).put("reject", "").put("money", "").put("num", "3");
        backend.state.table("bankcards").add(card);
        return card;
    }

    /** An income row as Find.java writes it when the user taps an advert's label. */
    protected JSONObject income(State.User user, String title, double amount, String advtype, String aid,
                                String iscps, String ident) throws Exception {
        // profits is derived from amount: 0.5 gives "+0.5G币" and 1 gives "+1.0G币".
        JSONObject row = new JSONObject().put("id", backend.state.nextId()).put("vid", user.vid).put("type", "income")
                .put("amount", amount).put("time", System.currentTimeMillis()).put("riqi", "2024-03-01")
                .put("week", "星期五").put("title", title).put("pic", "http://img.example/pic/adv1.png")
                .put("profits", "+" + amount + "G币").put("advtype", advtype).put("aid", aid).put("iscps", iscps)
                .put("ident", ident);
        backend.state.table("ledger").add(row);
        return row;
    }

    /** A spending row as Orders.java writes it when an order is paid. */
    protected JSONObject spending(State.User user, String name, String money, String type, String aid, String iscps)
            throws Exception {
        // orderid appends the aid to a fixed prefix, so two rows with the same aid share an
        // orderid.
        JSONObject row = new JSONObject().put("id", backend.state.nextId()).put("vid", user.vid).put("kind", "out")
                .put("riqi", "03-01").put("week", "星期五").put("ctime", "2024-03-01 12:00").put("name", name)
                .put("pic", "http://img.example/pic/goods1.png").put("type", type).put("aid", aid)
                .put("money", money).put("iscps", iscps).put("orderid", "DD20240301120000" + aid);
        backend.state.table("ledger").add(row);
        return row;
    }

    protected static ListView list(Activity screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    protected static int rows(ListView list) {
        // Returns -1 rather than 0 before an adapter is set, so a wait for zero rows only passes
        // once the list has really loaded empty.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The view the list's adapter makes for a row. */
    protected static View row(ListView list, int position) {
        // Passes no convertView, so each call binds a fresh view for the row rather than returning
        // the one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row of a list. */
    protected static void tap(ListView list, int position) {
        // The position is also passed as the row id.
        list.performItemClick(row(list, position), position, position);
    }

    /** A drag on a pull-to-refresh view: down from the start, or up at the end (a list is scrolled there first). */
    protected static void pull(View view, boolean down) {
        // A pull up only starts a load at the end, so the list is first scrolled to its last row.
        // The main looper is idled so that scroll is applied before the drag.
        if (!down && view instanceof PullToRefreshListView) {
            ListView list = ((PullToRefreshListView) view).getRefreshableView();
            list.setSelection(list.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long t = SystemClock.uptimeMillis();
        // A down drag goes from y 200 to 400, an up drag from 200 to 0, each within 100 ms.
        int to = down ? 400 : 0;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** A list path's answer: a failure while the server is down, else one page of the rows. */
    protected static JSONObject page(boolean down, JSONObject... rows) throws Exception {
        // Throwing makes the handler fail, which the tests use to stand for a server outage.
        if (down) {
            throw new Exception("server down");
        }
        JSONArray data = new JSONArray();
        for (JSONObject row : rows) {
            data.put(row);
        }
        // to is the last row's id. Calling with no rows throws ArrayIndexOutOfBoundsException,
        // since the index becomes -1.
        return new JSONObject().put("isnull", "1").put("to", rows[rows.length - 1].getString("id")).put("data", data);
    }
}
