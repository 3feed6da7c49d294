/*
 * Checks the item page for a running luck item, 501, and its rules page, then how a grabbed item
 * and a drawn item, 502, behave, and that failing loads close the loading dialog. Grabs are made
 * through grab(...) before the page opens, so the page reads them when it loads. item(...) opens
 * the page and waits for the goods name to fill in, which is the sign that the item data has
 * arrived.
 */
package com.calvolia.bus93.grab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.calvolia.bus93.Screens;
import com.calvolia.bus93.old.GrabExplainActivity;
import com.calvolia.bus93.old.GrabLuckCommodityFinishActivity;
import com.calvolia.bus93.old.GrabLuckCommodityNowActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A luck item as a pushed notice or a row of my luck opens it: its data, its page, its rules. */
public class LuckItemTest extends GrabFixtures {
    @Test
    public void showsTheItemAndItsRules() throws Exception {
        player(10);
        GrabLuckCommodityNowActivity now = item("501");
        // Both prices are shown with two decimals: the grab price 1.00 and the cost price 79.00.
        assertEquals("1.00", text(now, R.id.price));
        assertEquals("79.00", text(now, R.id.costprices));
        assertEquals(View.VISIBLE, now.findViewById(R.id.mainView).getVisibility());
        WebView page = (WebView) now.findViewById(R.id.webView);
        // The description is loaded into the WebView as data with a base URL, and the wait covers
        // its late arrival.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("双向快充"));
        assertEquals("立即抢", text(now, R.id.confirm));

        click(now.findViewById(R.id.ibtn_help));
        Intent help = nextStarted();
        assertEquals(GrabExplainActivity.class.getName(), help.getComponent().getClassName());
        GrabExplainActivity rules = open(GrabExplainActivity.class, help);
        assertTrue(Screens.visibleText(rules).contains("随机抽取一个作为中奖号码"));
    }

    @Test
    public void aGrabbedItemIsGreyedAndADrawnOneRefused() throws Exception {
        State.User user = player(10);
        grab(user, "501");
        GrabLuckCommodityNowActivity grabbed = item("501");
        // Once the user holds a share, the button shows the grabbed text and no longer takes
        // clicks.
        waitFor(() -> text(grabbed, R.id.confirm).equals("已抢"));
        assertFalse(grabbed.findViewById(R.id.confirm).isClickable());

        // Two other users take both shares of 502, so it is drawn before its page opens.
        grab(other("13900000001"), "502");
        grab(other("13900000002"), "502");
        GrabLuckCommodityNowActivity drawn = item("502");
        click(drawn.findViewById(R.id.confirm));
        waitFor(() -> "本期已揭晓，请关注下期".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is started after the refused click.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // With the user route failing, a second click on the same button shows the network toast.
        failing("Mall/getluckuser");
        click(drawn.findViewById(R.id.confirm));
        toast("请检查您的网络状况");
    }

    @Test
    public void aFailedItemLoadClosesTheDialog() throws Exception {
        player(10);
        failing("Mall/getluckdata");
        open(GrabLuckCommodityNowActivity.class, new Intent().putExtra("id", "501"));
        toast("请检查您的网络状况");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The finish page for the drawn item must also close its dialog when the load fails.
        open(GrabLuckCommodityFinishActivity.class, new Intent().putExtra("id", "502"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static GrabLuckCommodityNowActivity item(String id) throws Exception {
        GrabLuckCommodityNowActivity now = open(GrabLuckCommodityNowActivity.class, new Intent().putExtra("id", id));
        waitFor(() -> !text(now, R.id.goodname).isEmpty());
        return now;
    }
}
