/*
 * Tests of GrabRecordActivity against the backend's "prizes" table. Each test seeds a player and
 * prize rows through the prize helper, opens the record screen, and waits for rows or the empty
 * view before it acts. Clicking a row's use button either credits traffic to the user or starts
 * AddressUseSelectActivity. The tests then check both the row label and the prize JSONObject
 * itself, which is the same object the table holds, so the backend must update rows in place. The
 * last test drives the activity lifecycle by hand to check pull-to-refresh and receiver removal.
 */
package com.calvolia.bus93.grab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calvolia.bus93.address.AddressUseSelectActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Prize records: a traffic prize stored, a goods prize sent to an address, no prizes. */
public class PrizeRecordTest extends GrabFixtures {
    @Test
    public void storesATrafficPrize() throws Exception {
        State.User user = player(10);
        JSONObject prize = prize(user, "全国通用流量500M", "1", 500);
        GrabRecordActivity records = open(GrabRecordActivity.class, new Intent());
        View row = row(rows(records, R.id.listview_grab, 1), 0);
        assertEquals("全国通用流量500M", text(row, R.id.goodname));
        assertEquals("存入", text(row, R.id.use));

        click(row.findViewById(R.id.use));
        // The row is looked up again inside the wait instead of reusing the earlier view, so the
        // check does not depend on the list keeping its old row views after the store completes.
        waitFor(() -> text(row(rows(records, R.id.listview_grab, 1), 0), R.id.use).equals("已存"));
        // The prize's flow of 500 is credited to user.flow, and the stored row's status moves from
        // "1" to "2".
        assertEquals(500, user.flow);
        assertEquals("2", prize.getString("status"));
    }

    @Test
    public void sendsAGoodsPrizeToAnAddress() throws Exception {
        State.User user = player(10);
        JSONObject home = address(user);
        JSONObject prize = prize(user, "便携蓝牙音箱", "2", 0);
        GrabRecordActivity records = open(GrabRecordActivity.class, new Intent());
        View row = row(rows(records, R.id.listview_grab, 1), 0);
        // A type "2" prize shows "使用" rather than "存入". Clicking it starts address selection with
        // the prize id as the "id" extra.
        assertEquals("使用", text(row, R.id.use));
        click(row.findViewById(R.id.use));
        Intent started = nextStarted();
        assertEquals(AddressUseSelectActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(prize.getString("id"), started.getStringExtra("id"));

        // The started intent is opened by hand, because Robolectric only records started
        // activities and does not launch them.
        AddressUseSelectActivity select = open(AddressUseSelectActivity.class, started);
        ListView addresses = (ListView) select.findViewById(R.id.listView);
        // The address list fills asynchronously and must end with one row, for the single address
        // seeded above.
        waitFor(() -> addresses.getAdapter() != null && addresses.getAdapter().getCount() == 1);
        click(row(addresses, 0).findViewById(R.id.confirm));
        // Confirming an address must update the record screen that is still open underneath,
        // turning the row's label to "已用". The prize row then holds the chosen address id under
        // "addressid".
        waitFor(() -> text(row(rows(records, R.id.listview_grab, 1), 0), R.id.use).equals("已用"));
        assertEquals(home.getString("id"), prize.getString("addressid"));
    }

    @Test
    public void withoutPrizesTheEmptyViewShows() throws Exception {
        player(10);
        GrabRecordActivity records = open(GrabRecordActivity.class, new Intent());
        View empty = records.findViewById(R.id.mainempty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void pullsReloadTheListAFailedOneEndsAndClosingStopsTheReceiver() throws Exception {
        State.User user = player(10);
        // The activity is built with an ActivityController rather than open, so the test can later
        // drive pause, stop and destroy itself.
        ActivityController<GrabRecordActivity> controller = Robolectric.buildActivity(GrabRecordActivity.class,
                new Intent()).setup();
        GrabRecordActivity records = controller.get();
        View empty = records.findViewById(R.id.mainempty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.listview_grab);
        // The prize is added only after the screen first loaded empty, so only a pull can bring it
        // into the list.
        JSONObject prize = prize(user, "全国通用流量500M", "1", 500);
        pullDown(list);
        rows(records, R.id.listview_grab, 1);
        assertEquals(View.GONE, empty.getVisibility());

        // Removing the same object leaves the table empty. The next pull must clear the list, show
        // the empty view and close the refresh header.
        backend.state.table("prizes").remove(prize);
        pullDown(list);
        waitFor(() -> empty.getVisibility() == View.VISIBLE && !list.isHeaderShown());
        assertEquals(0, list.getRefreshableView().getCount());

        // With the luck-data endpoint failing, the pull gets no data but must still close its
        // header.
        failing("Person/getluckdata");
        pullDown(list);
        settle();
        assertFalse(list.isHeaderShown());

        Intent grab = new Intent(GrabRecordActivity.BROADCAST_ACTION);
        // Counts the receivers registered for the activity's broadcast action; destroying the
        // activity must remove exactly one of them.
        int open = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(grab).size();
        controller.pause().stop().destroy();
        assertEquals(open - 1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(grab).size());
    }

    /** A prize the user won (stubs/backend/TABLES.md "prizes"). */
    private JSONObject prize(State.User user, String name, String type, int flow) throws Exception {
        // Every prize starts with status "1" and the given type and flow. The id comes from
        // backend.state.nextId, so repeated calls give distinct rows.
        JSONObject prize = new JSONObject().put("id", backend.state.nextId()).put("vid", user.vid)
                .put("luckname", name).put("pic", "http://img.example/pic/luck502.png")
                .put("ctime", "2024-05-01 10:00").put("type", type).put("status", "1").put("flow", flow);
        backend.state.table("prizes").add(prize);
        return prize;
    }
}
