package com.calvolia.bus93.find;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.bus93.main.MainActivity;
import com.dorrobex.A6984896363788.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The category lists: the home's four buttons and the wallet's profit row open FindActivity on their page. */
public class CategoryTest extends FindFixtures {

    @Test
    public void buttonsOpenTheirPages() throws Exception {
        signIn("13800000121", "secret1");
        MainActivity main = open(MainActivity.class, new Intent());
        int[] buttons = {R.id.ibtn_one, R.id.ibtn_two, R.id.ibtn_three, R.id.ibtn_four};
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
        FindActivity find = open(FindActivity.class, new Intent().putExtra("postion", "3"));
        assertEquals(3, ((ViewPager) find.findViewById(R.id.vPager)).getCurrentItem());
        PullToRefreshListView shopping = (PullToRefreshListView) find.findViewById(R.id.listView_shopping);
        assertEquals("纯棉T恤 限时抢购", ((TextView) row(shopping.getRefreshableView(), 0)
                .findViewById(R.id.adv_title)).getText().toString());

        click(find.findViewById(R.id.tv_tab_1));
        PullToRefreshListView food = (PullToRefreshListView) find.findViewById(R.id.listView_food);
        ListView rows = food.getRefreshableView();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        pull(food, false);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        assertEquals("海底捞火锅 周末美食优惠", ((TextView) row(rows, 2).findViewById(R.id.adv_title)).getText().toString());
        pull(food, false);
        waitFor(() -> "没有更多广告了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, rows.getAdapter().getCount());
        pull(food, true);
        waitFor(() -> rows.getAdapter().getCount() == 2);

        tap(rows, 1);
        Intent advert = nextStarted();
        assertEquals(OutreachActivity.class.getName(), advert.getComponent().getClassName());
        assertEquals("102", advert.getStringExtra("id"));
        assertEquals("1", advert.getStringExtra("iscps"));
    }
}
