/*
 * Shared base for the order tests. order() inserts a backend order row that looks the way the
 * buying flows leave it. aMinuteLater ages that row so the backend's merchant side acts on the
 * next request. The remaining helpers type a pay password, perform pull gestures and read dialog
 * titles. Subclasses use the JSONObject that order() returns as a live handle on the backend row,
 * both to assert changes and to alter the row behind the screen's back.
 */
package com.calvolia.bus93.order;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvolia.bus93.AppTest;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** Orders on the server as the buying flows leave them, and the moves the order tests share. */
public abstract class OrderFixtures extends AppTest {
    /**
     * This is indexed by the numeric status. Index 0 is unused, and statuses 1 to 10 map to the
     * pay-status text shown on rows.
     */
    private static final String[] STATUS_TEXT = {"", "待付款", "待发货", "待收货", "已收货", "退款申请中", "同意退货",
        "申请被驳回", "已取消", "退货中", "已退款"};

    /** A user's order of a physical good in a status (stubs/backend/TABLES.md "orders"). */
    protected JSONObject order(State.User user, String goodname, String status, String money) throws Exception {
        // The id comes from the backend's own counter, so the orderid built from it is unique
        // within a test.
        String id = backend.state.nextId();
        // A status that is not a number, or is outside 0 to 10, throws when the pay-status text is
        // looked up. The total the screens show is "money" plus "freight", so 30.00 becomes 35.00.
        JSONObject row = new JSONObject().put("id", id).put("vid", user.vid).put("orderid", "DD20240301120000" + id)
                .put("status", status).put("paystatus", STATUS_TEXT[Integer.parseInt(status)])
                .put("goodname", goodname).put("property", "颜色:红色").put("pic", "http://img.example/pic/goods1.png")
                .put("price", money).put("costprice", "99.00").put("num", "1").put("money", money).put("freight", "5.00")
                .put("shopname", "三只松鼠旗舰店").put("business_id", "b1").put("type", "1").put("iscps", "1")
                .put("contact", "张三").put("phone", "13800000000").put("address", "广东省 广州市 天河区 体育西路1号")
                .put("ctime", "2024-03-01 12:00").put("kind", "1").put("goodid", "g1")
                .put("logistics", new JSONArray()).put("refusereason", "").put("refundtracking", "")
                .put("since", String.valueOf(System.currentTimeMillis()));
        // The row is added to the live table, so it is visible to the next request without any
        // reload.
        backend.state.table("orders").add(row);
        return row;
    }

    /** Lets a minute pass for an order since its last change: the merchant's turn. */
    protected static JSONObject aMinuteLater(JSONObject row) throws Exception {
        // Moving "since" back by 60000 ms makes the order look a minute older than its last
        // change. Calls add up, so two calls make it two minutes.
        return row.put("since", String.valueOf(Long.parseLong(row.getString("since")) - 60000L));
    }

    /** Types a six-digit password into a pay-password pad. */
    protected static void typePassword(Activity pad, String digits) {
        ((EditText) pad.findViewById(R.id.pwd)).setText(digits);
    }

    /** Pulls a pull-to-refresh view down (from the start) or up (from the end). */
    protected static void pull(View view, boolean down) {
        // The three events share one down time and are spaced 50 ms apart, forming one continuous
        // drag.
        long t = SystemClock.uptimeMillis();
        // The finger starts at y 200 and drags to 400, downward, to refresh from the start of the
        // list, or to 0, upward, to load more from its end.
        int to = down ? 400 : 0;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** The title of a SweetAlertDialog, "" when none is shown. */
    protected static String title(Dialog dialog) {
        // A null dialog gives "", so callers can compare titles without first checking that a
        // dialog exists.
        return dialog == null ? "" : ((TextView) dialog.findViewById(R.id.title_text)).getText().toString();
    }
}
