/*
 * Tests the order pages reached from the person tab. Each tab lists the orders in its statuses, a
 * pull down reloads the first page, a pull up at the end loads the next page, and an "order"
 * broadcast reloads the list. Tests open OrderTabActivity on a tab through the "postion" extra and
 * switch tabs by clicking the TABS ids. They wait for the matching LISTS view with waitRows and
 * read adapter rows as maps. The static helpers are shared with the other order tests in the
 * package.
 */
package com.calvolia.bus93.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.calvolia.bus93.Screens;
import com.calvolia.bus93.main.MainActivity;
import com.calvolia.stubs.backend.State;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dorrobex.A6984896363788.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The order pages: the person tab opens each, each tab lists its statuses, pulls reload and page, "order" reloads. */
public class OrderListTest extends OrderFixtures {
    @Test
    public void personTabOpensEachOrderPage() throws Exception {
        State.User user = signIn("13800000030", "secret1");
        // Each status feeds one tab. Statuses 5 and 7 both belong to the refund tab, and the all
        // tab lists all five orders.
        order(user, "待付的坚果", "1", "30.00");
        order(user, "待发的茶叶", "2", "40.00");
        order(user, "在路上的蜂蜜", "3", "50.00");
        order(user, "退款中的红枣", "5", "60.00");
        order(user, "被驳回的枸杞", "7", "70.00");
        MainActivity main = open(MainActivity.class, new Intent());
        click(main.findViewById(R.id.profit));
        int[] buttons = {R.id.all_orders, R.id.paid, R.id.deliver_goods, R.id.harvest, R.id.refund};
        for (int i = 0; i < buttons.length; i++) {
            // The person-tab buttons must start the order page with "postion" "0" to "4" in the
            // same order as TABS.
            click(main.findViewById(buttons[i]));
            Intent started = nextStarted();
            assertEquals(OrderTabActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(String.valueOf(i), started.getStringExtra("postion"));
        }

        OrderTabActivity page = open(OrderTabActivity.class, new Intent().putExtra("postion", "1"));
        assertEquals(1, waitRows(page, R.id.pad_listview, 1));
        String shown = Screens.visibleText(page);
        assertTrue(shown, shown.contains("待付的坚果") && shown.contains("付款") && shown.contains("取消订单"));
        click(page.findViewById(R.id.refund));
        assertEquals(2, waitRows(page, R.id.return_listview, 2));
        // The rejected order was created last, so it lists above the order that is still pending a
        // refund.
        assertEquals("被驳回的枸杞", row(page, R.id.return_listview, 0).get("goodname"));
        click(page.findViewById(R.id.harvest));
        assertEquals(1, waitRows(page, R.id.harvedt_listview, 1));
        click(page.findViewById(R.id.deliver_goods));
        assertEquals(1, waitRows(page, R.id.deliver_listview, 1));
        click(page.findViewById(R.id.all));
        assertEquals(5, waitRows(page, R.id.all_listview, 5));
    }

    @Test
    public void pullsReloadAndPageAndTheBroadcastReloads() throws Exception {
        State.User user = signIn("13800000031", "secret1");
        for (int i = 1; i <= 12; i++) {
            order(user, "坚果" + i, "1", "30.00");
        }
        OrderTabActivity page = open(OrderTabActivity.class, new Intent().putExtra("postion", "1"));
        // Twelve unpaid orders give a first page of 10, with the newest order at the top.
        assertEquals(10, waitRows(page, R.id.pad_listview, 10));
        assertEquals("坚果12", row(page, R.id.pad_listview, 0).get("goodname"));

        // A pull up only loads more once the list is scrolled to its end.
        toEnd(page, R.id.pad_listview);
        pull(page.findViewById(R.id.pad_listview), false);
        assertEquals(12, waitRows(page, R.id.pad_listview, 12));
        toEnd(page, R.id.pad_listview);
        pull(page.findViewById(R.id.pad_listview), false);
        // The third page is empty, so the list shows this toast instead of adding rows.
        waitFor(() -> "没有更多商品了".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject newest = order(user, "新下单的茶叶", "1", "40.00");
        // A pull down only refreshes from the top. The list is scrolled there and the looper runs
        // so the scroll takes effect before the gesture.
        listView(page, R.id.pad_listview).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(page.findViewById(R.id.pad_listview), true);
        waitFor(() -> "新下单的茶叶".equals(row(page, R.id.pad_listview, 0).get("goodname")));
        // The refresh replaces the list with a fresh first page, so the count drops back from 12
        // to 10.
        assertEquals(10, listView(page, R.id.pad_listview).getAdapter().getCount());

        newest.put("status", "8").put("paystatus", "已取消");
        // The broadcast alone must reload the list, because no gesture is made. The cancelled
        // order drops off and "坚果12" is newest again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("order"));
        waitFor(() -> "坚果12".equals(row(page, R.id.pad_listview, 0).get("goodname")));
    }

    @Test
    public void tabWithoutOrdersShowsEmpty() throws Exception {
        State.User user = signIn("13800000032", "secret1");
        order(user, "待付的坚果", "1", "30.00");
        OrderTabActivity page = open(OrderTabActivity.class, new Intent().putExtra("postion", "3"));
        waitFor(() -> page.findViewById(R.id.mainempty_harvest).getVisibility() == View.VISIBLE);
        assertEquals(0, listView(page, R.id.harvedt_listview).getAdapter().getCount());
    }

    @Test
    public void failedTabsEndDialogAndSpinnerAndLaterPagesList() throws Exception {
        State.User user = signIn("13800000033", "secret1");
        failing("Order/orderlist");
        OrderTabActivity page = open(OrderTabActivity.class, new Intent().putExtra("postion", "0"));
        for (int i = 0; i < TABS.length; i++) {
            if (i > 0) {
                // The toast is cleared for each tab, so a toast left over from an earlier tab
                // cannot satisfy the check.
                ShadowToast.reset();
                click(page.findViewById(TABS[i]));
            }
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // The network toast is expected only on tabs 0, 2 and 4.
            if (i % 2 == 0) {
                toast("请检查您的网络状况");
            }
            PullToRefreshBase<?> list = (PullToRefreshBase<?>) page.findViewById(LISTS[i]);
            pull(list, true);
            // The header must show while the failed reload runs and must hide once it ends.
            assertTrue(list.isHeaderShown());
            waitFor(() -> !list.isHeaderShown());
        }
        JSONObject row = order(user, "坚果", "1", "30.00");
        // From here every list request gets the same single row, whatever the tab's statuses, so
        // each tab shows exactly one row after its pull up.
        backend.on("Order/orderlist", p -> new JSONObject().put("isnull", "1").put("to", "1")
                .put("data", new JSONArray().put(row)));
        for (int i = 0; i < TABS.length; i++) {
            click(page.findViewById(TABS[i]));
            pull(page.findViewById(LISTS[i]), false);
            assertEquals(1, waitRows(page, LISTS[i], 1));
        }
    }

    @Test
    public void emptyTabsHideThePlaceholderWhenOrdersArrive() throws Exception {
        State.User user = signIn("13800000034", "secret1");
        OrderTabActivity page = open(OrderTabActivity.class, new Intent().putExtra("postion", "0"));
        int[] empties = {R.id.mainempty_all, R.id.mainempty_pad, R.id.mainempty_deliver, R.id.mainempty_harvest,
            R.id.mainempty_return};
        for (int i = 0; i < TABS.length; i++) {
            click(page.findViewById(TABS[i]));
            int empty = empties[i];
            // The lambda needs an effectively final copy of the placeholder id, because i changes.
            waitFor(() -> page.findViewById(empty).getVisibility() == View.VISIBLE);
        }
        String[] statuses = {"1", "2", "3", "5"};
        for (String status : statuses) {
            order(user, "商品" + status, status, "30.00");
        }
        for (int i = 0; i < TABS.length; i++) {
            click(page.findViewById(TABS[i]));
            pull(page.findViewById(LISTS[i]), true);
            // Statuses 1, 2, 3 and 5 fill one tab each, and the all tab holds all four orders.
            assertEquals(i == 0 ? 4 : 1, waitRows(page, LISTS[i], i == 0 ? 4 : 1));
            assertEquals(View.GONE, page.findViewById(empties[i]).getVisibility());
        }
    }

    @Test
    public void recreatedPageKeepsOneOfEachTab() throws Exception {
        signIn("13800000035", "secret1");
        ActivityController<OrderTabActivity> controller = Robolectric.buildActivity(OrderTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderTabActivity.class).putExtra("postion", "1")).setup();
        click(controller.get().findViewById(R.id.harvest));
        // Recreating the activity restores its fragments, and the page must not add a second copy
        // of any tab.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int added = 0;
        int shown = 0;
        for (Fragment tab : controller.get().getSupportFragmentManager().getFragments()) {
            // Entries in the fragment list can be null, and those are skipped so they do not
            // count.
            if (tab != null) {
                added++;
                shown += tab.isHidden() ? 0 : 1;
            }
        }
        // Two tabs were opened (the unpaid tab from the extra, then harvest), and only harvest is
        // still showing.
        assertEquals(2, added);
        assertEquals(1, shown);
    }

    /**
     * TABS and LISTS share indices, so TABS[i] selects the tab whose list is LISTS[i].
     */
    private static final int[] TABS = {R.id.all, R.id.paid, R.id.deliver_goods, R.id.harvest, R.id.refund};
    private static final int[] LISTS = {R.id.all_listview, R.id.pad_listview, R.id.deliver_listview,
        R.id.harvedt_listview, R.id.return_listview};

    /** Scrolls a tab's list to its last row, where a pull up pages. */
    static void toEnd(OrderTabActivity page, int id) {
        ListView list = listView(page, id);
        // An empty adapter would make this index -1.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView listView(OrderTabActivity page, int id) {
        // The pull view wraps the actual ListView, and the adapter and children are reached
        // through it.
        return ((PullToRefreshListView) page.findViewById(id)).getRefreshableView();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> row(OrderTabActivity page, int id, int position) {
        return (Map<String, Object>) listView(page, id).getAdapter().getItem(position);
    }

    /** Waits for a tab's list to hold a number of rows and returns it. */
    static int waitRows(OrderTabActivity page, int id, int rows) throws Exception {
        // The tab's view may not exist until its fragment is shown, so the null check has to come
        // before the list is read.
        waitFor(() -> page.findViewById(id) != null && listView(page, id).getAdapter() != null
                && listView(page, id).getAdapter().getCount() == rows);
        // The requested count is returned so callers can wrap the wait in assertEquals.
        return rows;
    }
}
