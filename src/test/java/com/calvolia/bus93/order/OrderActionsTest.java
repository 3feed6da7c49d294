/*
 * Drives the action buttons on order rows and checks both the screen and the backend's order rows
 * afterwards. Each test creates its orders with order(), opens OrderTabActivity on one tab through
 * the "postion" extra, and waits for the rows. A test clicks a row button with clickButton and
 * answers the confirmation dialog with confirm. Steps taken on the merchant's side are simulated
 * with aMinuteLater followed by a pull down. The returned JSONObjects are the live backend rows,
 * so their status can be asserted directly.
 */
package com.calvolia.bus93.order;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvolia.bus93.main.PayPopWindowsActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order buttons (OrderHelper): each changes the order on the server and the lists reload. */
public class OrderActionsTest extends OrderFixtures {
    @Test
    public void unpaidOrderIsCancelledOrPaid() throws Exception {
        State.User user = signIn("13800000050", "secret1");
        // The order created later lists first, so after both are made, row 0 is "newer".
        JSONObject older = order(user, "茶叶", "1", "40.00");
        JSONObject newer = order(user, "坚果礼盒", "1", "30.00");
        OrderTabActivity page = open(OrderTabActivity.class, new Intent().putExtra("postion", "1"));
        OrderListTest.waitRows(page, R.id.pad_listview, 2);

        // Cancelling row 0 cancels "newer" (status 8) and leaves "older" as the only unpaid row.
        // That is why row 0 is paid next and the payment carries older's orderid.
        clickButton(page, R.id.pad_listview, 0, R.id.button_left, "取消订单");
        confirm("取消订单");
        waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        OrderListTest.waitRows(page, R.id.pad_listview, 1);
        assertEquals("8", newer.getString("status"));

        clickButton(page, R.id.pad_listview, 0, R.id.button_right, "付款");
        Intent started = nextStarted();
        assertEquals(PayPopWindowsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(older.getString("orderid"), started.getStringExtra("orderid"));
    }

    @Test
    public void receiptThenRefundApplicationAndItsCancel() throws Exception {
        State.User user = signIn("13800000051", "secret1");
        JSONObject row = order(user, "坚果礼盒", "3", "30.00");
        // Tab index 3 lists orders waiting for receipt (status 3).
        OrderTabActivity page = open(OrderTabActivity.class, new Intent().putExtra("postion", "3"));
        OrderListTest.waitRows(page, R.id.harvedt_listview, 1);

        clickButton(page, R.id.harvedt_listview, 0, R.id.button_left, "查看物流");
        Intent started = nextStarted();
        assertEquals(OrderLogisticsDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The logistics screen receives the orderid under the key "id", not the row id.
        assertEquals(row.getString("orderid"), started.getStringExtra("id"));

        clickButton(page, R.id.harvedt_listview, 0, R.id.button_right, "确认收货");
        confirm("确认收货");
        // Confirming receipt moves the order to status 4, so it leaves this tab and the tab's
        // placeholder shows.
        waitFor(() -> page.findViewById(R.id.mainempty_harvest).getVisibility() == View.VISIBLE);
        assertEquals("4", row.getString("status"));
        // The receipt is recorded as the newest entry at the front of the logistics array.
        assertEquals("已签收，感谢使用", row.getJSONArray("logistics").getJSONObject(0).getString("processInfo"));

        click(page.findViewById(R.id.all));
        OrderListTest.waitRows(page, R.id.all_listview, 1);
        clickButton(page, R.id.all_listview, 0, R.id.button_right, "退款/退货申请");
        confirm("退款/退货申请");
        // Applying for a refund turns the row to status 5. The wait polls the row's adapter data,
        // because the list reloads rather than patching the row in place.
        waitFor(() -> "5".equals(OrderListTest.row(page, R.id.all_listview, 0).get("status")));
        assertEquals("退款/退货申请已提交，等待商家审核", ShadowToast.getTextOfLatestToast());

        clickButton(page, R.id.all_listview, 0, R.id.button_right, "退款/退货申请取消");
        confirm("退款/退货申请取消");
        // Withdrawing the application returns the order to status 4, both on the screen and on the
        // backend.
        waitFor(() -> "4".equals(OrderListTest.row(page, R.id.all_listview, 0).get("status")));
        assertEquals("4", row.getString("status"));
    }

    @Test
    public void merchantReviewsRefundsAndTheBuyerShipsBack() throws Exception {
        State.User user = signIn("13800000052", "secret1");
        // The "late" order was received ten days ago and the "recent" one just now. Only "recent"
        // carries the "paid" amount that is refunded later.
        JSONObject late = order(user, "茶叶", "5", "40.00")
                .put("rtime", String.valueOf(System.currentTimeMillis() - 10 * 86400000L));
        JSONObject recent = order(user, "坚果礼盒", "5", "30.00")
                .put("rtime", String.valueOf(System.currentTimeMillis())).put("paid", "35.00");
        OrderTabActivity page = open(OrderTabActivity.class, new Intent().putExtra("postion", "4"));
        OrderListTest.waitRows(page, R.id.return_listview, 2);
        assertEquals("退款申请中", OrderListTest.row(page, R.id.return_listview, 0).get("paystatus"));
        // Once a minute has passed, the merchant reviews both applications. The late one is
        // rejected (status 7) and the recent one is approved (status 6).
        aMinuteLater(late);
        aMinuteLater(recent);
        pull(page.findViewById(R.id.return_listview), true);
        // The approved order sorts to row 0, so the rejected order becomes row 1.
        waitFor(() -> "6".equals(OrderListTest.row(page, R.id.return_listview, 0).get("status")));
        assertEquals("7", late.getString("status"));

        clickButton(page, R.id.return_listview, 1, R.id.button_right, "退款/退货申请驳回");
        // Rejected rows show their reason in a dialog instead of changing the order.
        waitFor(() -> title(ShadowDialog.getLatestDialog()).equals("退款/退货申请驳回"));
        assertEquals("已超过收货后7天的退款/退货期限", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.content_text)).getText().toString());

        clickButton(page, R.id.return_listview, 0, R.id.button_right, "填写运单号");
        Intent started = nextStarted();
        // This screen reads the orderid under "Orderid" with a capital O, unlike the other
        // screens.
        assertEquals(recent.getString("orderid"), started.getStringExtra("Orderid"));
        OrderWriteActivity write = open(OrderWriteActivity.class, started);
        TextView shop = (TextView) write.findViewById(R.id.shopdate);
        waitFor(() -> shop.getText().length() > 0);
        assertEquals("请将商品寄回：三只松鼠旗舰店，并填写快递单号", shop.getText().toString());
        ((EditText) write.findViewById(R.id.refund)).setText("SF1234567890");
        click(write.findViewById(R.id.confirm));
        waitFor(write::isFinishing);
        // Submitting the tracking number moves the order to status 9 and stores the number on the
        // backend row.
        assertEquals("9", recent.getString("status"));
        assertEquals("SF1234567890", recent.getString("refundtracking"));

        waitFor(() -> "9".equals(OrderListTest.row(page, R.id.return_listview, 0).get("status")));
        // A second minute lets the merchant complete the refund, which credits the 35.00 "paid"
        // amount to the user's balance.
        aMinuteLater(recent);
        pull(page.findViewById(R.id.return_listview), true);
        waitFor(() -> "已退款".equals(OrderListTest.row(page, R.id.return_listview, 0).get("paystatus")));
        assertEquals(35.0, user.balance, 0.001);
    }

    @Test
    public void changedOrderIsRefused() throws Exception {
        State.User user = signIn("13800000053", "secret1");
        JSONObject row = order(user, "坚果礼盒", "1", "30.00");
        OrderTabActivity page = open(OrderTabActivity.class, new Intent().putExtra("postion", "1"));
        OrderListTest.waitRows(page, R.id.pad_listview, 1);
        // The backend row is cancelled behind the list's back, so the screen still shows the order
        // as unpaid.
        row.put("status", "8").put("paystatus", "已取消");
        clickButton(page, R.id.pad_listview, 0, R.id.button_left, "取消订单");
        confirm("取消订单");
        waitFor(() -> "订单状态已改变，请刷新".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks a row's button, checking the words on it. */
    private static void clickButton(OrderTabActivity page, int list, int position, int id, String text) throws Exception {
        // getChildAt takes a child index among the laid-out rows, so the position must be on
        // screen.
        Button button = (Button) OrderListTest.listView(page, list).getChildAt(position).findViewById(id);
        // The text is compared after trim, and the button must be visible, so a hidden button with
        // the right text still fails the check.
        assertEquals(text, button.getText().toString().trim());
        assertEquals(View.VISIBLE, button.getVisibility());
        click(button);
    }

    /** Confirms the question OrderHelper asks before changing an order. */
    private static void confirm(String question) throws Exception {
        // The latest dialog must be the confirmation that asks this exact question before the
        // confirm button is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, title(dialog));
        click(dialog.findViewById(R.id.confirm_button));
    }
}
