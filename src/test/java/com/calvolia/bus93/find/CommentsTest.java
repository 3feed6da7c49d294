/*
 * Checks FindCommentActivity, which lists all comments of an advert, and the "more" link on
 * OutreachActivity that starts it with the advert id. Comments are seeded straight into the
 * backend's comments table, each with its own user, so names and labels can be checked on the
 * rows. The list shows the newest first and in pages: the first load shows two rows, each pull up
 * adds the next page, and a toast appears once none are left. Failing or empty loads must still
 * dismiss the progress dialog and stop the spinner.
 */
package com.calvolia.bus93.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** All comments of an advert: newest first, pulling up pages on. */
public class CommentsTest extends FindFixtures {

    @Test
    public void moreListsCommentsAndPagesUp() throws Exception {
        signIn("13800000141", "secret1");
        String[] labels = {"1", "2", "3"};
        for (int i = 0; i < labels.length; i++) {
            // Makes users 13900000140 to 13900000142 named 网友0 to 网友2. Each comment is timed a
            // minute after the one before, so 网友2's comment is the newest.
            State.User user = backend.state.addUser("1390000014" + i, "secret1");
            user.name = "网友" + i;
            backend.state.table("comments").add(new JSONObject().put("id", backend.state.nextId()).put("aid", "101")
                    .put("cid", labels[i]).put("vid", user.vid).put("time", System.currentTimeMillis() + i * 60000));
        }
        OutreachActivity advert = open(OutreachActivity.class, new Intent().putExtra("id", "101").putExtra("iscps", "1"));
        waitFor(() -> advert.findViewById(R.id.rlyt_more).getVisibility() == View.VISIBLE);
        // The advert page shows the newest comment, 网友2's.
        assertEquals("网友2", ((TextView) advert.findViewById(R.id.name)).getText().toString());
        click(advert.findViewById(R.id.more));
        Intent started = nextStarted();
        assertEquals("101", started.getStringExtra("id"));
        FindCommentActivity comments = open(FindCommentActivity.class, started);

        PullToRefreshListView list = (PullToRefreshListView) comments.findViewById(R.id.listView);
        ListView rows = list.getRefreshableView();
        assertEquals("网友2", name(rows, 0));
        // Row 0 holds cid "3", which is shown as the label 排队太久.
        assertEquals("排队太久", ((TextView) row(rows, 0).findViewById(R.id.label)).getText().toString());
        // Two of the three comments fit on the first page. Pulling up adds the oldest, 网友0's, as
        // the third row, and the next pull only toasts.
        assertEquals(2, rows.getAdapter().getCount());
        pull(list, false);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        assertEquals("网友0", name(rows, 2));
        pull(list, false);
        waitFor(() -> "没有更多评论了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, rows.getAdapter().getCount());
    }

    @Test
    public void noCommentsYetEndsTheDialogAndLaterOnesStillList() throws Exception {
        signIn("13800000142", "secret1");
        FindCommentActivity comments = open(FindCommentActivity.class, new Intent().putExtra("id", "101"));
        // With no comments yet, the dialog must still close. A comment added afterwards is listed
        // by pulling up, and the spinner has stopped once that row shows.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        State.User user = backend.state.addUser("13900000149", "secret1");
        user.name = "网友9";
        backend.state.table("comments").add(new JSONObject().put("id", backend.state.nextId()).put("aid", "101")
                .put("cid", "1").put("vid", user.vid).put("time", System.currentTimeMillis()));
        PullToRefreshListView list = (PullToRefreshListView) comments.findViewById(R.id.listView);
        pull(list, false);
        waitFor(() -> rows(list) == 1);
        assertEquals("网友9", name(list.getRefreshableView(), 0));
        assertFalse(refreshing(list));
    }

    @Test
    public void failedListEndsDialogAndSpinner() throws Exception {
        signIn("13800000143", "secret1");
        failing("Advert/getcommentlist");
        FindCommentActivity comments = open(FindCommentActivity.class, new Intent().putExtra("id", "101"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        PullToRefreshListView list = (PullToRefreshListView) comments.findViewById(R.id.listView);
        pull(list, false);
        // The spinner must start on the pull and stop after the failed load.
        assertTrue(refreshing(list));
        waitFor(() -> !refreshing(list));
    }

    private static String name(ListView rows, int position) throws Exception {
        return ((TextView) row(rows, position).findViewById(R.id.name)).getText().toString();
    }
}
