/*
 * Tests an advert's detail screen opened with id and iscps extras, using the adverts FindFixtures
 * provides in the backend. Tapping a label posts a comment that pays its reward once into the
 * ledger and the user's balance. The chosen label must stay highlighted without leaking into
 * reused rows. Collecting toggles a row in the collections table, which the collection screen then
 * lists; failed or malformed detail loads must clear the labels or close the dialog.
 */
package com.calvolia.bus93.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.bus93.collection.CollectionActivity;
import com.calvolia.stubs.backend.Backend;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An advert's details: a label earns its reward once; collecting shows in the person's collection. */
public class AdvertTest extends FindFixtures {

    @Test
    public void labelEarnsOnceAndTheSecondIsRefused() throws Exception {
        State.User user = signIn("13800000131", "secret1");
        OutreachActivity advert = open(OutreachActivity.class, new Intent().putExtra("id", "101").putExtra("iscps", "1"));
        ListView labels = (ListView) advert.findViewById(R.id.listView);
        // Advert 101 has three labels; the comment block stays hidden until the user has
        // commented.
        waitFor(() -> labels.getChildCount() == 3);
        assertEquals("0.5GB/点击", text(advert, R.id.price));
        assertEquals("北京市东城区前门大街30号", text(advert, R.id.address));
        assertEquals(View.GONE, advert.findViewById(R.id.comment).getVisibility());

        tap(labels, 0);
        waitFor(() -> "成功评论，已赚取0.50G币".equals(ShadowToast.getTextOfLatestToast()));
        // The first label pays 0.5 to the balance and writes an income row for this user and
        // advert to the ledger.
        assertEquals(0.5, user.balance, 1e-9);
        JSONObject income = backend.state.table("ledger").get(0);
        assertEquals(user.vid, income.getString("vid"));
        assertEquals("income", income.getString("type"));
        assertEquals("101", income.getString("aid"));
        waitFor(() -> advert.findViewById(R.id.comment).getVisibility() == View.VISIBLE);
        // After commenting, the comment block shows the chosen label and the user's phone number
        // as name, and that label's count becomes (1).
        assertEquals("味道好", text(advert, R.id.label));
        assertEquals("13800000131", text(advert, R.id.name));
        assertEquals("(1)", ((TextView) row(labels, 0).findViewById(R.id.count)).getText().toString());
        View chosen = labels.getAdapter().getView(0, null, labels);
        assertEquals(Color.argb(255, 209, 75, 76), ((TextView) chosen.findViewById(R.id.label)).getCurrentTextColor());
        // Passing the highlighted view as the view to reuse for another row checks that the
        // adapter clears the highlight background and colour.
        View recycled = labels.getAdapter().getView(1, chosen, labels);
        assertNull(recycled.findViewById(R.id.rlyt_label).getBackground());
        assertNotEquals(Color.argb(255, 209, 75, 76),
                ((TextView) recycled.findViewById(R.id.label)).getCurrentTextColor());

        // A second label on the same advert is refused: the balance and ledger stay unchanged.
        tap(labels, 2);
        waitFor(() -> "您已评论过该广告".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0.5, user.balance, 1e-9);
        assertEquals(1, backend.state.table("ledger").size());
    }

    @Test
    public void collectShowsInCollectionAndUncollect() throws Exception {
        State.User user = signIn("13800000132", "secret1");
        OutreachActivity advert = open(OutreachActivity.class, new Intent().putExtra("id", "105").putExtra("iscps", "1"));
        waitFor(() -> advert.findViewById(R.id.mainView).getVisibility() == View.VISIBLE);
        // Collect toggles: the first click adds this user's row, which the collection screen then
        // lists; the second removes it.
        click(advert.findViewById(R.id.collect));
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.state.table("collections").size());
        assertEquals(user.vid, backend.state.table("collections").get(0).getString("vid"));

        CollectionActivity collection = open(CollectionActivity.class, new Intent());
        ListView saved = ((PullToRefreshListView) collection.findViewById(R.id.listview)).getRefreshableView();
        assertEquals("八达岭长城一日游 特价门票", ((TextView) row(saved, 0).findViewById(R.id.title)).getText().toString());

        // Clears the earlier toast so the wait below can only pass on the uncollect notice.
        ShadowToast.reset();
        click(advert.findViewById(R.id.collect));
        waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.state.table("collections").isEmpty());
    }

    @Test
    public void aMalformedReloadTellsTheLabelsTheyWereCleared() throws Exception {
        signIn("13800000134", "secret1");
        OutreachActivity advert = open(OutreachActivity.class, new Intent().putExtra("id", "101").putExtra("iscps", "1"));
        ListView labels = (ListView) advert.findViewById(R.id.listView);
        waitFor(() -> labels.getAdapter() != null && labels.getAdapter().getCount() == 3);
        // An array so the anonymous observer can record the notification.
        boolean[] told = {false};
        labels.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        // From now on the details reply is an HTML page instead of data; the collect click below
        // triggers a reload that reads it.
        backend.on("Advert/getadvdetails", p -> Backend.html("<html>busy</html>"));
        click(advert.findViewById(R.id.collect));
        // The malformed reload must empty the labels and notify the adapter's observers, not just
        // drop the data.
        waitFor(() -> labels.getAdapter().getCount() == 0);
        assertTrue(told[0]);
    }

    @Test
    public void failedDetailsEndTheDialogWithANotice() throws Exception {
        signIn("13800000133", "secret1");
        failing("Advert/getadvdetails");
        open(OutreachActivity.class, new Intent().putExtra("id", "101").putExtra("iscps", "1"));
        // A failed details load must still close the loading dialog and show the network notice.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        toast("请检查您的网络状况");
    }
}
