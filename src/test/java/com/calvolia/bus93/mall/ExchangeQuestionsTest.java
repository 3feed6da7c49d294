/*
 * Covers questions on a goods: asking one from the details screen, and reading all of them page by
 * page on the more-questions screen. The first test keeps the details activity under an
 * ActivityController so it can be paused, stopped and resumed around the ask screen, which shows
 * that the list reloads on return. Rows are read with ExchangeDetailsTest.row, and paging reuses
 * scrollTo and pull from ExchangeListTest.
 */
package com.calvolia.bus93.mall;

import static com.calvolia.bus93.mall.ExchangeDetailsTest.row;
import static com.calvolia.bus93.mall.ExchangeListTest.pull;
import static com.calvolia.bus93.mall.ExchangeListTest.scrollTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.exchange.ExchangeDetailsActivity;
import com.calvolia.bus93.exchange.ExchangeMoreAdvisoryActivity;
import com.calvolia.bus93.exchange.ExchangePutActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Questions about a goods: asking one, and the list of all of them. */
public class ExchangeQuestionsTest extends AppTest {

    @Test
    public void askedQuestionShowsUnansweredOnReturn() throws Exception {
        State.User user = signIn("13800000001", "secret1");
        // Unlike open, an ActivityController leaves the lifecycle in the test's hands.
        ActivityController<ExchangeDetailsActivity> details = Robolectric.buildActivity(ExchangeDetailsActivity.class,
                new Intent().putExtra("id", "502")).setup();
        ExchangeDetailsActivity screen = details.get();
        ListView advisory = (ListView) screen.findViewById(R.id.advisory_listView);
        waitFor(() -> advisory.getAdapter() != null);
        assertEquals(0, advisory.getAdapter().getCount());

        click(screen.findViewById(R.id.question));
        Intent started = nextStarted();
        assertEquals(ExchangePutActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("502", started.getStringExtra("id"));
        // The details screen is stopped while the ask screen is open, so its later resume is a
        // real return to it.
        details.pause().stop();
        ExchangePutActivity put = open(ExchangePutActivity.class, started);
        // An empty question is refused with a toast before anything is sent.
        click(put.findViewById(R.id.confirm));
        assertEquals("请输入您的问题", ShadowToast.getTextOfLatestToast());
        ((EditText) put.findViewById(R.id.editText)).setText("有没有S码？");
        click(put.findViewById(R.id.confirm));
        waitFor(() -> "提问成功，请等待商家回复".equals(ShadowToast.getTextOfLatestToast()));
        // A successful ask toasts, finishes the ask screen and stores a goodquestions row holding
        // the goods id, the user's vid and the text.
        assertTrue(put.isFinishing());
        JSONObject stored = backend.state.table("goodquestions").get(0);
        assertEquals("502", stored.getString("goodid"));
        assertEquals(user.vid, stored.getString("vid"));
        assertEquals("有没有S码？", stored.getString("content"));

        // On return the details screen reloads its questions, so the new one appears without
        // reopening the screen.
        details.restart().start().resume();
        waitFor(() -> advisory.getAdapter().getCount() == 1);
        View asked = row(advisory, 0);
        assertEquals("有没有S码？", text(asked, R.id.content));
        // The asker's phone 13800000001 is masked to its first three and last four digits:
        // 138****0001.
        assertEquals("138****0001", text(asked, R.id.username));
        // An unanswered question hides its reply block.
        assertEquals(View.GONE, asked.findViewById(R.id.returns).getVisibility());
        assertEquals("1", text(screen, R.id.count));
    }

    @Test
    public void moreListsAllQuestionsPageByPage() throws Exception {
        signIn("13800000001", "secret1");
        // Two questions by another user are added to goods 503, which already has two, giving the
        // count of 4.
        for (String content : new String[] {"能开发票吗？", "几天能到？"}) {
            backend.state.table("goodquestions").add(new JSONObject().put("id", backend.state.nextId())
                    .put("goodid", "503").put("vid", "10099").put("username", "张**").put("status", "1")
                    .put("content", content).put("ctime", "2026-12-01 08:00"));
        }
        ExchangeDetailsActivity screen = open(ExchangeDetailsActivity.class, new Intent().putExtra("id", "503"));
        waitFor(() -> "4".equals(text(screen, R.id.count)));
        click(screen.findViewById(R.id.more));
        Intent started = nextStarted();
        assertEquals(ExchangeMoreAdvisoryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("503", started.getStringExtra("id"));

        ExchangeMoreAdvisoryActivity more = open(ExchangeMoreAdvisoryActivity.class, started);
        PullToRefreshListView list = (PullToRefreshListView) more.findViewById(R.id.listView);
        // The first page holds three rows, and 几天能到？, the later of the two added, comes first.
        waitFor(() -> rows(list) == 3);
        assertEquals("几天能到？", text(row(list.getRefreshableView(), 0), R.id.content));
        assertEquals("送人有礼品袋吗？", text(row(list.getRefreshableView(), 2), R.id.content));
        scrollTo(list, 2);
        // Dragging up at the last row loads the fourth, an answered question with its reply.
        pull(list, -200);
        waitFor(() -> rows(list) == 4);
        View last = row(list.getRefreshableView(), 3);
        assertEquals("可以发顺丰冷链吗？", text(last, R.id.content));
        assertEquals("选顺丰速运即为冷链配送。", text(last, R.id.returncontent));
        scrollTo(list, 3);
        pull(list, -200);
        // A further drag finds nothing more, toasts and keeps four rows.
        waitFor(() -> "没有更多咨询了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, rows(list));
    }
}
