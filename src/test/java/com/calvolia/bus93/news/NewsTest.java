/*
 * Covers the news screen, which has a notices list and a messages list, and the details screen for
 * one message. Each test signs in and edits the backend's "news" catalogue before opening
 * NewsActivity. Entries of type "1" fill the notices list and entries of type "2" fill the
 * messages list. Rows appear asynchronously, so every check waits with waitFor. Pull gestures
 * drive paging and refresh, and the failure tests make one endpoint fail with failing() before the
 * screen loads.
 */
package com.calvolia.bus93.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.bus93.AppTest;
import com.calvolia.stubs.backend.Backend;
import com.dorrobex.A6984896363788.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The notices and messages screen (usernews / profitnews) and a message's details. */
public class NewsTest extends AppTest {

    @Test
    public void listsNoticesAndMessagesPageByPageAndOpensOne() throws Exception {
        // The sign-in has to come first, because every list request is made for the signed-in
        // user.
        signIn("13800000001", "secret1");
        // This mutates the live catalogue the backend answers from, so the nine added notices
        // appear on the very first load.
        JSONArray news = backend.catalogue.getJSONArray("news");
        for (int i = 1; i <= 9; i++) {
            news.put(new JSONObject().put("id", "x" + i).put("type", "1").put("zhuti", "活动通知" + i)
                    .put("content", "第" + i + "期活动").put("ctime", "2016-05-0" + i + " 10:00"));
        }
        NewsActivity screen = open(NewsActivity.class, new Intent());
        PullToRefreshListView notices = (PullToRefreshListView) screen.findViewById(R.id.notice_listview);
        PullToRefreshListView messages = (PullToRefreshListView) screen.findViewById(R.id.tiding_listview);
        // The first page stops at 10 notices even though more exist, while all 3 messages fit on
        // one page.
        waitFor(() -> rows(notices) == 10 && rows(messages) == 3);
        assertEquals("系统维护公告", text(notices, 0, R.id.zhuti));
        assertEquals("收益到账提醒", text(messages, 0, R.id.zhuti));
        assertEquals("2016-06-17 08:15", text(messages, 0, R.id.ctime));

        // A pull up asks for the next page. Twelve notices in all means a page of 10 followed by 2
        // more, and the ninth added notice ends up as row 11.
        pullUp(notices);
        waitFor(() -> rows(notices) == 12);
        assertEquals("活动通知9", text(notices, 11, R.id.zhuti));
        // A third page holds nothing, so the screen only shows a toast and the row count stays at
        // 12.
        pullUp(notices);
        waitFor(() -> "没有更多消息了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, rows(notices));

        ListView list = messages.getRefreshableView();
        // The item click passes position 2 and id 2 for the third message, which must start the
        // details screen for entry "n6".
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent started = nextStarted();
        assertEquals(NewsDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("n6", started.getStringExtra("id"));
        // The intent that was captured is opened by hand, because starting an activity under test
        // does not run it.
        NewsDetailsActivity details = open(NewsDetailsActivity.class, started);
        TextView content = (TextView) details.findViewById(R.id.content);
        waitFor(() -> content.getText().length() > 0);
        assertEquals("恭喜您，实名认证已审核通过，现在可以绑定银行卡提现了。", content.getText().toString());
    }

    @Test
    public void emptyMessagesShowTheEmptyView() throws Exception {
        signIn("13800000001", "secret1");
        JSONArray news = backend.catalogue.getJSONArray("news");
        // The loop walks backwards so that removing an entry does not shift the indices still to
        // be visited.
        for (int i = news.length() - 1; i >= 0; i--) {
            if (news.getJSONObject(i).getString("type").equals("2")) {
                news.remove(i);
            }
        }
        NewsActivity screen = open(NewsActivity.class, new Intent());
        waitFor(() -> screen.findViewById(R.id.mainempty_tiding).getVisibility() == View.VISIBLE);
        assertEquals(0, rows((PullToRefreshListView) screen.findViewById(R.id.tiding_listview)));
        // Only the messages list is empty, so only its placeholder shows and the notices
        // placeholder stays gone.
        assertEquals(View.GONE, screen.findViewById(R.id.mainempty_notice).getVisibility());
    }

    @Test
    public void failedListsEndDialogsAndSpinnersAndLaterPagesList() throws Exception {
        signIn("13800000001", "secret1");
        // Both lists load from this one endpoint, so both of them fail together.
        failing("Message/getpubliclist");
        NewsActivity screen = open(NewsActivity.class, new Intent());
        // The loading dialog has to close even though the request failed.
        waitFor(AppTest::noDialogShowing);
        toast("请检查您的网络状况");
        PullToRefreshListView notices = (PullToRefreshListView) screen.findViewById(R.id.notice_listview);
        PullToRefreshListView messages = (PullToRefreshListView) screen.findViewById(R.id.tiding_listview);
        for (PullToRefreshListView list : new PullToRefreshListView[] {notices, messages}) {
            pullDown(list);
            // The spinner must start when the pull begins and must stop once the failed reload
            // ends, checked for each list in turn.
            assertTrue(refreshing(list));
            waitFor(() -> !refreshing(list));
        }
        // From here the endpoint answers every request with the same single entry, which carries
        // no type. Each list therefore gets one row from its next page request.
        backend.on("Message/getpubliclist", p -> Backend.ok("").put("isnull", "1").put("to", "1").put("data",
                new JSONArray().put(new JSONObject().put("id", "x1").put("zhuti", "活动通知").put("content", "第1期活动")
                        .put("ctime", "2016-05-01 10:00"))));
        pullUp(notices);
        pullUp(messages);
        waitFor(() -> rows(notices) == 1 && rows(messages) == 1);
        assertEquals("活动通知", text(messages, 0, R.id.zhuti));
    }

    @Test
    public void failedDetailsEndTheDialog() throws Exception {
        signIn("13800000001", "secret1");
        failing("Message/getmessdetails");
        open(NewsDetailsActivity.class, new Intent().putExtra("id", "n6"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyViewGoesWhenMessagesArrive() throws Exception {
        signIn("13800000001", "secret1");
        JSONArray news = backend.catalogue.getJSONArray("news");
        JSONArray kept = new JSONArray();
        // Removed messages are kept in a separate array rather than dropped, so one of them can be
        // put back after the empty view has shown.
        for (int i = news.length() - 1; i >= 0; i--) {
            if (news.getJSONObject(i).getString("type").equals("2")) {
                kept.put(news.remove(i));
            }
        }
        NewsActivity screen = open(NewsActivity.class, new Intent());
        waitFor(() -> screen.findViewById(R.id.mainempty_tiding).getVisibility() == View.VISIBLE);
        // One message is restored on the backend only, and the screen sees it on its next pull
        // down.
        news.put(kept.get(0));
        PullToRefreshListView messages = (PullToRefreshListView) screen.findViewById(R.id.tiding_listview);
        pullDown(messages);
        waitFor(() -> rows(messages) == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.mainempty_tiding).getVisibility());
    }
}
