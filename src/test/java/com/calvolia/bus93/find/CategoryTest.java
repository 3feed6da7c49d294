/*
 * Checks how the find tab's category pages are reached and paged. MainActivity's four buttons
 * start FindActivity with the "postion" extra "0" to "3", and the profit row starts it on "0".
 * FindActivity opens its ViewPager on that page, where each tab has its own pull-to-refresh list.
 * Pulling up adds the next page, pulling down reloads the first, and tapping a row starts
 * OutreachActivity with the advert's id and iscps. The "Advert/getclassadv" route is made to fail
 * or to answer HTML, to check that spinners stop and lists empty.
 */
package com.calvolia.bus93.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.bus93.main.MainActivity;
import com.calvolia.stubs.backend.Backend;
import com.dorrobex.A6984896363788.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The category lists: the home's four buttons and the wallet's profit row open FindActivity on their page. */
public class CategoryTest extends FindFixtures {

    @Test
    public void buttonsOpenTheirPages() throws Exception {
        signIn("13800000121", "secret1");
        MainActivity main = open(MainActivity.class, new Intent());
        int[] buttons = {R.id.ibtn_one, R.id.ibtn_two, R.id.ibtn_three, R.id.ibtn_four};
        // Button i must start FindActivity with "postion" set to i as a string; for example,
        // ibtn_three gives "2".
        for (int i = 0; i < buttons.length; i++) {
            click(main.findViewById(buttons[i]));
            Intent started = nextStarted();
            assertEquals(FindActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(String.valueOf(i), started.getStringExtra("postion"));
        }
        click(main.findViewById(R.id.found));
        click(main.findViewById(R.id.rlyt_profit));
        assertEquals("0", nextStarted().getStringExtra("postion"));
    }

    @Test
    public void pageListsItsClassAndPages() throws Exception {
        signIn("13800000122", "secret1");
        // Page "3" is the shopping list, whose first row is read without switching tabs.
        FindActivity find = open(FindActivity.class, new Intent().putExtra("postion", "3"));
        assertEquals(3, ((ViewPager) find.findViewById(R.id.vPager)).getCurrentItem());
        PullToRefreshListView shopping = (PullToRefreshListView) find.findViewById(R.id.listView_shopping);
        assertEquals("纯棉T恤 限时抢购", ((TextView) row(shopping.getRefreshableView(), 0)
                .findViewById(R.id.adv_title)).getText().toString());

        click(find.findViewById(R.id.tv_tab_1));
        PullToRefreshListView food = (PullToRefreshListView) find.findViewById(R.id.listView_food);
        ListView rows = food.getRefreshableView();
        // The food list first shows two adverts. Pulling up adds a third, and a further pull up
        // only toasts that there are no more, leaving three.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        pull(food, false);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        assertEquals("海底捞火锅 周末美食优惠", ((TextView) row(rows, 2).findViewById(R.id.adv_title)).getText().toString());
        pull(food, false);
        waitFor(() -> "没有更多广告了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, rows.getAdapter().getCount());
        // Pulling down reloads the first page, so the count drops back from 3 to 2.
        pull(food, true);
        waitFor(() -> rows.getAdapter().getCount() == 2);

        // The second row is advert 102, which carries iscps "1" to the advert screen.
        tap(rows, 1);
        Intent advert = nextStarted();
        assertEquals(OutreachActivity.class.getName(), advert.getComponent().getClassName());
        assertEquals("102", advert.getStringExtra("id"));
        assertEquals("1", advert.getStringExtra("iscps"));
    }

    @Test
    public void failedListsStopSpinningAndLoadMoreStillLists() throws Exception {
        signIn("13800000123", "secret1");
        failing("Advert/getclassadv");
        FindActivity find = open(FindActivity.class, new Intent().putExtra("postion", "0"));
        int[] tabs = {R.id.tv_tab_1, R.id.tv_tab_2, R.id.tv_tab_3, R.id.tv_tab_4};
        int[] lists = {R.id.listView_food, R.id.listView_use, R.id.listView_tourism, R.id.listView_shopping};
        // Each tab is selected before its list is pulled. A failed refresh must start the spinner
        // and then stop it; the network toast is checked only for the first two lists.
        for (int i = 0; i < lists.length; i++) {
            click(find.findViewById(tabs[i]));
            PullToRefreshListView list = (PullToRefreshListView) find.findViewById(lists[i]);
            ShadowToast.reset();
            pull(list, true);
            assertTrue(refreshing(list));
            waitFor(() -> !refreshing(list));
            if (i < 2) {
                toast("请检查您的网络状况");
            }
        }
        // After the failures the route answers with one advert, and loading more on the food and
        // shopping tabs must still list it.
        backend.on("Advert/getclassadv", p -> new JSONObject().put("isadvnull", "1").put("to", "1").put("advdata",
                new JSONArray().put(new JSONObject().put("id", "101").put("m_show_pic", "http://img.example/pic/a.png")
                        .put("price", "0.5").put("etime", "2030-12-31").put("classname", "美食")
                        .put("adv_title", "全聚德烤鸭").put("address", "前门大街30号").put("iscps", "1"))));
        for (int i : new int[] {0, 3}) {
            click(find.findViewById(tabs[i]));
            PullToRefreshListView list = (PullToRefreshListView) find.findViewById(lists[i]);
            pull(list, false);
            waitFor(() -> rows(list) == 1);
        }
    }

    @Test
    public void malformedRefreshEmptiesTheListsCleanly() throws Exception {
        signIn("13800000124", "secret1");
        FindActivity find = open(FindActivity.class, new Intent().putExtra("postion", "0"));
        PullToRefreshListView food = (PullToRefreshListView) find.findViewById(R.id.listView_food);
        PullToRefreshListView use = (PullToRefreshListView) find.findViewById(R.id.listView_use);
        waitFor(() -> rows(food) == 2 && rows(use) == 1);
        // An HTML reply in place of JSON must leave the list with no rows and stop the spinner, on
        // both the food and use tabs.
        backend.on("Advert/getclassadv", p -> Backend.html("<p>busy</p>"));
        pull(food, true);
        waitFor(() -> rows(food) == 0);
        assertEquals(0, food.getRefreshableView().getCount());
        waitFor(() -> !refreshing(food));
        click(find.findViewById(R.id.tv_tab_2));
        pull(use, true);
        waitFor(() -> rows(use) == 0);
        assertEquals(0, use.getRefreshableView().getCount());
        waitFor(() -> !refreshing(use));
    }
}
