/*
 * Checks that a row on the all-orders tab opens the order's details, and that the details open the
 * order's logistics list, newest entry first. The test creates an order and lets a minute pass so
 * the merchant ships it. It then opens each captured intent in turn and checks the visible text,
 * the extras and the adapter items. A second test makes the details request fail and expects the
 * dialog to close with a network notice.
 */
package com.calvolia.bus93.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.bus93.Screens;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** A row opens the order's details; a shipped order's logistics row opens its logistics, newest first. */
public class OrderDetailsTest extends OrderFixtures {
    @Test
    public void rowOpensDetailsAndLogistics() throws Exception {
        State.User user = signIn("13800000040", "secret1");
        // Status 2 means paid and waiting for shipment.
        JSONObject row = order(user, "坚果礼盒", "2", "30.00");
        OrderTabActivity page = open(OrderTabActivity.class, new Intent().putExtra("postion", "0"));
        OrderListTest.waitRows(page, R.id.all_listview, 1);
        View first = OrderListTest.listView(page, R.id.all_listview).getChildAt(0);
        assertEquals("待发货", ((TextView) first.findViewById(R.id.paystatus)).getText().toString());
        // An order that has not shipped has nothing to confirm, so its right-hand button is kept
        // invisible rather than gone.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.button_right).getVisibility());

        // The minute passes before the details are opened, so the details request already sees the
        // shipped order.
        aMinuteLater(row);
        click(first.findViewById(R.id.details));
        Intent started = nextStarted();
        assertEquals(OrderDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The details screen takes the row id, while the logistics screen takes the orderid.
        assertEquals(row.getString("id"), started.getStringExtra("id"));
        OrderDetailsActivity details = open(OrderDetailsActivity.class, started);
        waitFor(() -> details.findViewById(R.id.mainView).getVisibility() == View.VISIBLE);
        // A minute after payment the merchant has shipped the order.
        assertEquals("3", row.getString("status"));
        String shown = Screens.visibleText(details);
        for (String text : new String[] {"待收货", "坚果礼盒", "颜色:红色", "张三", "13800000000", "广东省 广州市 天河区 体育西路1号",
                "订单号:" + row.getString("orderid"), "快件已揽收，正在发往广东省 广州市 天河区 体育西路1号", "查看物流", "确认收货"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }

        click(details.findViewById(R.id.logistics));
        started = nextStarted();
        assertEquals(OrderLogisticsDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(row.getString("orderid"), started.getStringExtra("id"));
        OrderLogisticsDetailsActivity logistics = open(OrderLogisticsDetailsActivity.class, started);
        ListView list = (ListView) logistics.findViewById(R.id.listView);
        // Shipping adds two logistics entries: the pickup first, then the merchant's shipping
        // notice.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("快件已揽收，正在发往广东省 广州市 天河区 体育西路1号", item(list, 0).get("processInfo"));
        assertTrue(((String) item(list, 1).get("processInfo")).startsWith("商家已发货"));
        TextView newest = (TextView) list.getChildAt(0).findViewById(R.id.processInfo);
        // Only the newest entry is drawn in this green, so the top row's colour shows that the
        // order is newest first.
        assertEquals(Color.argb(255, 0, 139, 69), newest.getCurrentTextColor());
    }

    @Test
    public void failedDetailsEndTheDialogWithANotice() throws Exception {
        State.User user = signIn("13800000041", "secret1");
        JSONObject row = order(user, "坚果礼盒", "2", "30.00");
        failing("Order/getorderdetails");
        open(OrderDetailsActivity.class, new Intent().putExtra("id", row.getString("id")));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        toast("请检查您的网络状况");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> item(ListView list, int position) {
        // The cast relies on the adapter holding a map per logistics entry.
        return (Map<String, Object>) list.getAdapter().getItem(position);
    }
}
