/*
 * Checks the goods details screen against the stubbed backend. It covers the header fields, the
 * HTML description fed to the WebView under a white mask, the spec and question lists, the pager's
 * per-page height, and collecting. Screens are opened with an id extra and polled with waitFor
 * until their asynchronous loads land, and WebView callbacks are fired by hand through the shadow.
 * Collecting is checked in the backend collections table and on a freshly opened collection
 * screen, and failures are injected with failing or backend.on.
 */
package com.calvolia.bus93.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.collection.CollectionActivity;
import com.calvolia.bus93.Tool.MyViewPager;
import com.calvolia.bus93.exchange.ExchangeDetailsActivity;
import com.calvolia.bus93.exchange.ViewPagerNum;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A goods' details screen: its header, its three pages, and collecting it. */
public class ExchangeDetailsTest extends AppTest {

    @Test
    public void showsGoodsAndItsPagesAndTheMaskGoesOnceTheHtmlLoads() throws Exception {
        signIn("13800000001", "secret1");
        ExchangeDetailsActivity screen = open(ExchangeDetailsActivity.class, new Intent().putExtra("id", "501"));
        // A non-empty title means the details request has bound its fields.
        waitFor(() -> text(screen, R.id.shopname).length() > 0);
        assertEquals("纯棉圆领T恤 男女同款", text(screen, R.id.shopname));
        assertEquals("39.00", text(screen, R.id.price));
        assertEquals("99.00", text(screen, R.id.costprice));
        // The discount is price over cost price in tenths, to one decimal: 39.00 / 99.00 × 10 =
        // 3.94, shown as 3.9折.
        assertEquals("3.9折", text(screen, R.id.number));
        assertEquals("已售128件", text(screen, R.id.num));
        assertEquals("2036-12-31 22:00 结束", text(screen, R.id.time));
        assertEquals("立即兑换", text(screen, R.id.confirm));

        WebView web = (WebView) screen.findViewById(R.id.webview);
        // The shadow records the loadDataWithBaseURL call, so the test waits for it and reads the
        // HTML from there.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<p>精梳纯棉，柔软透气，四季百搭。</p>"));
        // Images are written with width:100% so they fit the WebView's width.
        assertTrue(page.contains("<img src=\"http://img.example/pic/goods501_d1.png\" style=\"width:100%\">"));
        // The white mask covers the WebView until its client reports that the page has finished.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.whiteiv).getVisibility());
        // The page reports that it has finished loading.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        // The mask hides only after onPageFinished, which the test has to fire by hand through the
        // shadow.
        waitFor(() -> screen.findViewById(R.id.whiteiv).getVisibility() == View.GONE);

        ListView spec = (ListView) screen.findViewById(R.id.listView);
        waitFor(() -> spec.getAdapter() != null);
        // Three spec rows are listed; row 1 pairs a name with its value.
        assertEquals(3, spec.getAdapter().getCount());
        assertEquals("面料", text(row(spec, 1), R.id.name));
        assertEquals("100%棉", text(row(spec, 1), R.id.shuxing));

        ListView advisory = (ListView) screen.findViewById(R.id.advisory_listView);
        waitFor(() -> advisory.getAdapter() != null && advisory.getAdapter().getCount() == 1);
        // count matches the single question row, and more is shown because there are questions to
        // list.
        assertEquals("1", text(screen, R.id.count));
        assertEquals("会缩水吗？", text(row(advisory, 0), R.id.content));
        assertEquals("预缩处理，正常洗涤不缩水。", text(row(advisory, 0), R.id.returncontent));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.more).getVisibility());
    }

    @Test
    public void eachPageIsMeasuredWithItsOwnHeight() throws Exception {
        signIn("13800000001", "secret1");
        ExchangeDetailsActivity screen = open(ExchangeDetailsActivity.class, new Intent().putExtra("id", "501"));
        ListView spec = (ListView) screen.findViewById(R.id.listView);
        ListView advisory = (ListView) screen.findViewById(R.id.advisory_listView);
        waitFor(() -> spec.getAdapter() != null && advisory.getAdapter() != null);
        MyViewPager pager = (MyViewPager) screen.findViewById(R.id.content);
        // The width is fixed at 320, while an unspecified height lets the pager report its own.
        int width = View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Tapping a tab switches the page, and the pager must then measure to that page's stored
        // height from ViewPagerNum.
        click(screen.findViewById(R.id.tv_tab_now));
        pager.measure(width, height);
        assertEquals(ViewPagerNum.getView2height(), pager.getMeasuredHeight());
        click(screen.findViewById(R.id.tv_tab_finish));
        pager.measure(width, height);
        assertEquals(ViewPagerNum.getView3height(), pager.getMeasuredHeight());
    }

    @Test
    public void collectsAndUncollects() throws Exception {
        State.User user = signIn("13800000001", "secret1");
        ExchangeDetailsActivity screen = open(ExchangeDetailsActivity.class, new Intent().putExtra("id", "503"));
        waitFor(() -> text(screen, R.id.shopname).length() > 0);
        // The first tap collects, storing a row with kind "good" and the goods id as aid.
        click(screen.findViewById(R.id.collection));
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject row = backend.state.table("collections").get(0);
        assertEquals(user.vid, row.getString("vid"));
        assertEquals("good", row.getString("kind"));
        assertEquals("503", row.getString("aid"));
        assertEquals("老北京烤鸭礼盒 1.2kg", row.getString("title"));
        // The collection screen's first row shows the same title.
        assertEquals("老北京烤鸭礼盒 1.2kg", text(row(savedGoods(), 0), R.id.title));

        // Opened again, the screen knows it is collected; a tap removes it.
        ExchangeDetailsActivity again = open(ExchangeDetailsActivity.class, new Intent().putExtra("id", "503"));
        waitFor(() -> text(again, R.id.shopname).length() > 0);
        // The second tap removes the row from the table and from the collection screen.
        click(again.findViewById(R.id.collection));
        waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, backend.state.table("collections").size());
        assertEquals(0, savedGoods().getAdapter().getCount());
    }

    @Test
    public void aFailedHtmlLoadStillClosesTheDialogAndMaskAndTellsTheUser() throws Exception {
        signIn("13800000001", "secret1");
        // With the details request failing, the screen must still toast, hide the mask and dismiss
        // its loading dialog.
        failing("Mall/getgooddetails");
        ExchangeDetailsActivity screen = open(ExchangeDetailsActivity.class, new Intent().putExtra("id", "501"));
        toast("请检查您的网络状况");
        waitFor(() -> screen.findViewById(R.id.whiteiv).getVisibility() == View.GONE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedCollectLeavesItUncollectedSoTheNextTapCollects() throws Exception {
        signIn("13800000001", "secret1");
        List<String> types = new ArrayList<String>();
        // Records each request's type and then throws, so every collect call fails.
        backend.on("Mall/collectgooddata", p -> {
            types.add(p.get("type"));
            throw new Exception("server down");
        });
        ExchangeDetailsActivity screen = open(ExchangeDetailsActivity.class, new Intent().putExtra("id", "503"));
        waitFor(() -> text(screen, R.id.shopname).length() > 0);
        click(screen.findViewById(R.id.collection));
        toast("请检查您的网络状况");
        // The first call failed, so the screen must still treat the goods as uncollected, and the
        // second request again carries type "2".
        click(screen.findViewById(R.id.collection));
        waitFor(() -> types.size() == 2);
        assertEquals("2", types.get(1));
    }

    @Test
    public void goodsNotYetOnSaleCannotBeBought() throws Exception {
        signIn("13800000001", "secret1");
        // Goods 504 has not started: the button reads 即将开始, the end time is hidden and the button
        // cannot be clicked.
        ExchangeDetailsActivity screen = open(ExchangeDetailsActivity.class, new Intent().putExtra("id", "504"));
        waitFor(() -> text(screen, R.id.shopname).length() > 0);
        assertEquals("即将开始", text(screen, R.id.confirm));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time).getVisibility());
        assertTrue(!screen.findViewById(R.id.confirm).isClickable());
        ListView advisory = (ListView) screen.findViewById(R.id.advisory_listView);
        waitFor(() -> advisory.getAdapter() != null);
        assertEquals(0, advisory.getAdapter().getCount());
        // With no questions, more stays hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.more).getVisibility());
    }

    /** The goods list of the person's collection screen, once loaded. */
    private static ListView savedGoods() throws Exception {
        // Opens a new collection screen on each call, so it reflects the table at that moment.
        CollectionActivity saved = open(CollectionActivity.class, new Intent());
        ListView goods = ((PullToRefreshListView) saved.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> goods.getAdapter() != null);
        return goods;
    }

    static View row(ListView list, int row) {
        // getView with a null convertView builds a detached row for the position;
        // ExchangeQuestionsTest uses it too.
        return list.getAdapter().getView(row, null, list);
    }
}
