/*
 * Exercises the collection screen, which keeps adverts and goods in two pull-to-refresh lists
 * loaded separately from the backend's collections table. The collect() helper seeds rows per user
 * and kind, and the tests check several things: newest-first order, pages of ten rows loaded by
 * pulling up, the empty placeholders, failed loads and which detail screen a tapped row opens. The
 * advert list has id listview and the goods list has id listView; the two ids differ only in case.
 */
package com.calvolia.bus93.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.exchange.ExchangeDetailsActivity;
import com.calvolia.bus93.find.OutreachActivity;
import com.calvolia.stubs.backend.Backend;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My collection (PersonFragment's collection): the saved adverts and goods, page by page; a row opens its item. */
public class CollectionTest extends AppTest {

    @Test
    public void listsSavedAdvertsAndGoodsAndOpensThem() throws Exception {
        State.User user = signIn("13800000001", "secret1");
        // Another user's saved advert must not show in this user's list.
        State.User other = backend.state.addUser("13800000002", "secret2");
        collect(user.vid, "advert", "a1", "春季踏青游", "3");
        collect(user.vid, "good", "g7", "蓝牙音箱", null);
        collect(other.vid, "advert", "a2", "别人的收藏", "1");
        collect(user.vid, "advert", "a5", "家电以旧换新", "2");
        CollectionActivity screen = open(CollectionActivity.class, new Intent());
        PullToRefreshListView adverts = (PullToRefreshListView) screen.findViewById(R.id.listview);
        PullToRefreshListView goods = (PullToRefreshListView) screen.findViewById(R.id.listView);
        waitFor(() -> rows(adverts) == 2 && rows(goods) == 1);
        // Rows come newest first, so a5, added after a1, leads the list.
        assertEquals("家电以旧换新", text(adverts, 0, R.id.title));
        assertEquals("春季踏青游", text(adverts, 1, R.id.title));
        assertEquals("蓝牙音箱", text(goods, 0, R.id.title));
        assertEquals("蓝牙音箱的介绍", text(goods, 0, R.id.subTitle));

        // An advert row passes its aid as id and its iscps value on to the details screen; a goods
        // row passes only its id.
        Intent advert = tap(adverts, 1);
        assertEquals(OutreachActivity.class.getName(), advert.getComponent().getClassName());
        assertEquals("a1", advert.getStringExtra("id"));
        assertEquals("3", advert.getStringExtra("iscps"));
        Intent good = tap(goods, 0);
        assertEquals(ExchangeDetailsActivity.class.getName(), good.getComponent().getClassName());
        assertEquals("g7", good.getStringExtra("id"));
    }

    @Test
    public void pagesUpAndShowsEmptyGoods() throws Exception {
        State.User user = signIn("13800000001", "secret1");
        // Twelve adverts make two pages of the ten-row page size.
        for (int i = 1; i <= 12; i++) {
            collect(user.vid, "advert", "a" + i, "广告" + i, "1");
        }
        CollectionActivity screen = open(CollectionActivity.class, new Intent());
        PullToRefreshListView adverts = (PullToRefreshListView) screen.findViewById(R.id.listview);
        // The first page shows ten rows, starting with the newest. No goods were saved, so that
        // list shows its placeholder.
        waitFor(() -> rows(adverts) == 10);
        assertEquals("广告12", text(adverts, 0, R.id.title));
        waitFor(() -> screen.findViewById(R.id.mainempty_commodity).getVisibility() == View.VISIBLE);

        // Pulling up appends the remaining two, which puts the oldest, 广告1, at index 11.
        pullUp(adverts);
        waitFor(() -> rows(adverts) == 12);
        assertEquals("广告1", text(adverts, 11, R.id.title));
        // A pull past the last page only shows the no-more toast and leaves the count at twelve.
        pullUp(adverts);
        waitFor(() -> "沒有更多收藏了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, rows(adverts));
    }

    @Test
    public void failedLoadsEndDialogsAndSpinnersAndLaterPagesList() throws Exception {
        signIn("13800000003", "secret1");
        failing("person/getcollectlist");
        failing("person/getcollectgoodlist");
        CollectionActivity screen = open(CollectionActivity.class, new Intent());
        // Both failed loads must close the loading dialog and show the network notice.
        waitFor(AppTest::noDialogShowing);
        toast("请检查您的网络状况");
        PullToRefreshListView adverts = (PullToRefreshListView) screen.findViewById(R.id.listview);
        PullToRefreshListView goods = (PullToRefreshListView) screen.findViewById(R.id.listView);
        // A pull-down on each list starts its spinner, and a failed reload must stop it again.
        for (PullToRefreshListView list : new PullToRefreshListView[] {adverts, goods}) {
            pullDown(list);
            assertTrue(refreshing(list));
            waitFor(() -> !refreshing(list));
        }
        // Swaps in a working handler that answers with a single advert.
        backend.on("person/getcollectlist", p -> Backend.ok("").put("isnull", "1").put("to", "1").put("data",
                new JSONArray().put(new JSONObject().put("aid", "a1").put("img", "http://img.example/pic/a1.png")
                        .put("title", "春季踏青游").put("subTitle", "春季踏青游的介绍").put("iscps", "1"))));
        // Pulling up after the failures still loads, so the list recovers without reopening the
        // screen.
        pullUp(adverts);
        waitFor(() -> rows(adverts) == 1);
        assertEquals("春季踏青游", text(adverts, 0, R.id.title));
    }

    @Test
    public void emptyPlaceholderGoesWhenCollectionsArrive() throws Exception {
        State.User user = signIn("13800000004", "secret1");
        CollectionActivity screen = open(CollectionActivity.class, new Intent());
        // A user with nothing saved sees both placeholders once both loads finish.
        waitFor(() -> screen.findViewById(R.id.mainempty_advert).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.mainempty_commodity).getVisibility() == View.VISIBLE);
        collect(user.vid, "advert", "a1", "春季踏青游", "3");
        collect(user.vid, "good", "g7", "蓝牙音箱", null);
        PullToRefreshListView adverts = (PullToRefreshListView) screen.findViewById(R.id.listview);
        PullToRefreshListView goods = (PullToRefreshListView) screen.findViewById(R.id.listView);
        // Items saved after the first load appear only after a pull-down, which also hides the
        // placeholders.
        pullDown(adverts);
        pullDown(goods);
        waitFor(() -> rows(adverts) == 1 && rows(goods) == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.mainempty_advert).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.mainempty_commodity).getVisibility());
    }

    /**
     * Adds the row straight to the backend table. Only rows given an iscps carry that key, so
     * goods rows have none.
     */
    private void collect(String vid, String kind, String aid, String title, String iscps) throws Exception {
        JSONObject row = new JSONObject().put("id", backend.state.nextId()).put("vid", vid).put("kind", kind)
                .put("aid", aid).put("img", "http://img.example/pic/" + aid + ".png").put("title", title)
                .put("subTitle", title + "的介绍");
        backend.state.table("collections").add(iscps == null ? row : row.put("iscps", iscps));
    }

    private static Intent tap(PullToRefreshListView list, int row) throws Exception {
        ListView view = list.getRefreshableView();
        // The row position doubles as the item id; the intent returned is the one the click
        // started.
        view.performItemClick(view.getAdapter().getView(row, null, view), row, row);
        return nextStarted();
    }
}
