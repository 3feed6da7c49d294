/*
 * Checks the my-luck screen, whose three tabbed lists show all grabs, running ones and drawn ones.
 * Before each test the player takes a share of 501 and of 502, and then another user's share fills
 * 502 so it is drawn. The draw row is kept because the winner is random, and the assertions take
 * the expected code and masked winner from it. Tests open the screen from a result page's query
 * button or directly, and use rows(...) to wait for each list's count.
 */
package com.calvolia.bus93.grab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calvolia.bus93.old.GrabLotteryListActivity;
import com.calvolia.bus93.old.GrabLuckCommodityFinishActivity;
import com.calvolia.bus93.old.GrabLuckCommodityNowActivity;
import com.calvolia.bus93.old.GrabPayResultActivity;
import com.calvolia.bus93.old.MyGrabLuckActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** My luck: the grabs by tab, a grabbed row's code, a drawn item's winner. */
public class MyLuckTest extends GrabFixtures {
    /**
     * Both fields are set again in grabs() before each test: user is the player and draw is the
     * draw row of 502.
     */
    private State.User user;
    private JSONObject draw;

    /** The user holds a share of 501 (running) and one of 502, which another user's share completed (drawn). */
    @Before
    public void grabs() throws Exception {
        user = player(10);
        grab(user, "501");
        grab(user, "502");
        grab(other("13900000001"), "502");
        // Read after the third grab, which fills 502; the winner's vid decides which masked phone
        // number the rows show.
        draw = drawOf("502");
    }

    @Test
    public void listsMyGrabsByTab() throws Exception {
        GrabPayResultActivity result = open(GrabPayResultActivity.class, new Intent().putExtra("code", "10000001")
                .putExtra("goodname", "小米移动电源10000mAh"));
        click(result.findViewById(R.id.query));
        MyGrabLuckActivity mine = (MyGrabLuckActivity) openNext();
        // The all tab has 2 rows: the drawn 502 first and the running 501 second.
        ListView all = rows(mine, R.id.listview_grab, 2);
        View drawn = row(all, 0);
        assertEquals("全国通用流量500M", text(drawn, R.id.goodname));
        assertEquals("已开", text(drawn, R.id.grab));
        assertEquals(draw.getString("code"), text(drawn, R.id.code));
        // The winner shows as a masked phone number: 138****0031 if the player won, otherwise the
        // other user's 139****0001.
        assertEquals(draw.getString("vid").equals(user.vid) ? "138****0031" : "139****0001", text(drawn, R.id.name));
        View running = row(all, 1);
        assertEquals("已抢", text(running, R.id.grab));
        assertEquals("10000001", text(running, R.id.usercode));
        // 501 has one share taken and the row says two more are needed for the draw, so 501 takes
        // three shares in all.
        assertEquals("1人", text(running, R.id.grabcount));
        assertEquals("还差2人开奖", text(running, R.id.ktime));
        // A running row hides the winner's name.
        assertEquals(View.GONE, running.findViewById(R.id.name).getVisibility());
        assertEquals("小米移动电源10000mAh", text(row(rows(mine, R.id.listview_now, 1), 0), R.id.goodname));
        assertEquals("全国通用流量500M", text(row(rows(mine, R.id.listview_finish, 1), 0), R.id.goodname));

        // performItemClick with the row view, position 1 and id 1 opens the running item's page.
        all.performItemClick(running, 1, 1);
        Intent item = nextStarted();
        assertEquals(GrabLuckCommodityNowActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("501", item.getStringExtra("id"));
    }

    @Test
    public void tabsEmptyAtFirstTakeLaterRowsAndAFailedPullEnds() throws Exception {
        // The entries are copied aside before the table is cleared so they can be put back once
        // the empty views show.
        List<JSONObject> entries = new ArrayList<JSONObject>(backend.state.table("luckentries"));
        backend.state.table("luckentries").clear();
        MyGrabLuckActivity mine = open(MyGrabLuckActivity.class, new Intent());
        int[] lists = {R.id.listview_grab, R.id.listview_now, R.id.listview_finish};
        int[] empties = {R.id.mainempty_all, R.id.mainempty_now, R.id.mainempty_finish};
        int[] counts = {2, 1, 1};
        // Each tab shows its empty view when its first load returns nothing.
        for (int empty : empties) {
            waitFor(() -> mine.findViewById(empty).getVisibility() == View.VISIBLE);
        }
        backend.state.table("luckentries").addAll(entries);
        for (int i = 0; i < lists.length; i++) {
            PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(lists[i]);
            // After the entries are back, a pull-up fills each empty tab with 2, 1 and 1 rows,
            // hides its empty view and ends with the footer hidden.
            pullUp(list);
            rows(mine, lists[i], counts[i]);
            assertEquals(View.GONE, mine.findViewById(empties[i]).getVisibility());
            assertFalse(list.isFooterShown());
        }

        // Clearing the table again and pulling down must replace the rows with none and bring the
        // empty view back.
        backend.state.table("luckentries").clear();
        for (int i = 0; i < lists.length; i++) {
            PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(lists[i]);
            pullDown(list);
            waitFor(() -> !list.isHeaderShown());
            assertEquals(0, list.getRefreshableView().getCount());
            assertEquals(View.VISIBLE, mine.findViewById(empties[i]).getVisibility());
        }

        // With the route failing, a pull-down must still end; no UI change marks the failed reply,
        // so settle waits for it.
        failing("Person/getluckuserlistdata");
        for (int id : lists) {
            PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(id);
            pullDown(list);
            settle();
            assertFalse(list.isHeaderShown());
        }
    }

    @Test
    public void aRecycledRowShowsTheFieldsOfItsOwnStatus() throws Exception {
        MyGrabLuckActivity mine = open(MyGrabLuckActivity.class, new Intent());
        ListView all = rows(mine, R.id.listview_grab, 2);
        // Row 1's view, a running row whose name is hidden, is passed as the view to reuse for
        // position 0, the drawn row; the drawn row's code and name must come back visible.
        View drawn = all.getAdapter().getView(0, row(all, 1), all);
        assertEquals(draw.getString("code"), text(drawn, R.id.code));
        assertEquals(View.VISIBLE, drawn.findViewById(R.id.code).getVisibility());
        assertEquals(View.VISIBLE, drawn.findViewById(R.id.name).getVisibility());
    }

    @Test
    public void aGrabbedRowShowsItsCodeInsteadOfAGrab() throws Exception {
        MyGrabLuckActivity mine = open(MyGrabLuckActivity.class, new Intent());
        // The grab button of a running item the user already holds opens the result page with the
        // user's code instead of a new grab.
        click(row(rows(mine, R.id.listview_now, 1), 0).findViewById(R.id.grab));
        Intent result = nextStarted();
        assertEquals(GrabPayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("10000001", result.getStringExtra("code"));
        assertEquals("小米移动电源10000mAh", result.getStringExtra("goodname"));
    }

    @Test
    public void aDrawnItemShowsItsWinner() throws Exception {
        MyGrabLuckActivity mine = open(MyGrabLuckActivity.class, new Intent());
        ListView finished = rows(mine, R.id.listview_finish, 1);
        // Clicking the drawn row opens the finish page of 502.
        finished.performItemClick(row(finished, 0), 0, 0);
        GrabLuckCommodityFinishActivity item = (GrabLuckCommodityFinishActivity) openNext();
        // The finish page is ready once its num text shows the count of 2 shares.
        waitFor(() -> text(item, R.id.num).equals("共2件"));
        click(item.findViewById(R.id.lotterylist));
        GrabLotteryListActivity winner = (GrabLotteryListActivity) openNext();
        waitFor(() -> text(winner, R.id.randomcode).equals(draw.getString("code")));
        assertEquals(draw.getString("vid").equals(user.vid) ? "138****0031" : "139****0001",
                text(winner, R.id.username));
        // The winner page shows 2 codes for this round, one for each share of 502.
        assertEquals("(本期共产生福利号2个)", text(winner, R.id.count));
        assertEquals("全国通用流量500M", text(winner, R.id.goodname));
    }
}
