/*
 * Tests the withdrawal-records screen, whose three list tabs (all, pending, done) are fragments of
 * WithdrawalsRecordActivity loading Wallet/withdrewrecordlist. Rows are seeded straight into the
 * backend's withdrawals table, and which tab a row lands in follows whether its due time has
 * passed. A cancel goes through a confirm dialog and Wallet/withdrewrecorddel. On success it must
 * refund money plus fee and reload every tab; a refusal or failure must close the dialog, toast
 * and change nothing. The last tests break the list endpoint to check that each tab's pull header,
 * loading dialog and list are released, and that a later load-more still fills it.
 */
package com.calvolia.bus93.profit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.bus93.main.BaseFragment;
import com.calvolia.stubs.backend.Backend;
import com.calvolia.stubs.backend.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrobex.A6984896363788.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Withdrawal records: all, pending and done; cancelling a pending one returns the money and every tab reloads. */
public class WithdrawalsRecordTest extends WalletFixtures {

    /** A withdrawal as Wallet/withdrewrecordadd records it, due at the given time. */
    private JSONObject withdrawal(State.User user, String money, String fee, long due) throws Exception {
        // Ids come from the backend state so each row is distinct; the order id ends with that id,
        // which the pending row's NO. text is checked against.
        String id = backend.state.nextId();
        // Every seeded row has status "1"; only due, in milliseconds, differs between them, and
        // the tabs expected below split the rows by it.
        JSONObject row = new JSONObject().put("id", id).put("vid", user.vid).put("orderid", "20240301120000" + id)
                .put("bankid", "c1").put("weihao", "3445").put("banktype", "中国工商银行储蓄卡").put("bankclass", "1")
                .put("money", money).put("counterfee", fee).put("withdrawalstype", "2").put("ctime", "2024-03-01 12:00")
                .put("dtime", "2024-03-04 12:00").put("due", due).put("status", "1");
        // Added to the table directly, not through the add endpoint, so no balance is taken.
        backend.state.table("withdrawals").add(row);
        return row;
    }

    @Test
    public void listsByStatusAndCancelsAPendingOne() throws Exception {
        State.User user = signIn("13800000051", "secret1");
        user.balance = 10;
        // Due a second ago, so this one counts as done; the next is due in an hour, so it is
        // pending.
        withdrawal(user, "30.00", "2.00", System.currentTimeMillis() - 1000);
        JSONObject pending = withdrawal(user, "100.00", "1.00", System.currentTimeMillis() + 3600000);
        WithdrawalsRecordActivity screen = open(WithdrawalsRecordActivity.class, new Intent());
        ListView all = list(screen, R.id.all_listview);
        ListView waiting = list(screen, R.id.pengding_listview);
        ListView done = list(screen, R.id.complete_listview);
        // The all tab holds both rows, and pending and done one each.
        waitFor(() -> rows(all) == 2 && rows(waiting) == 1 && rows(done) == 1);
        View row = row(waiting, 0);
        assertEquals("100.00G币", text(row, R.id.tv_money));
        assertEquals("1.00G币(手续费)", text(row, R.id.counterfee));
        assertEquals("处理中", text(row, R.id.status));
        assertEquals("NO.20240301120000" + pending.getString("id"), text(row, R.id.orderid));
        assertEquals("已完成", text(row(done, 0), R.id.status));
        // A done row offers no cancel.
        assertEquals(View.GONE, row(done, 0).findViewById(R.id.rlyt_cancel).getVisibility());

        // Switches to the pending tab so the row fetched above is the one on screen.
        click(screen.findViewById(R.id.pending));
        click(row.findViewById(R.id.cancel));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否要取消提现？", ((TextView) ask.findViewById(com.xidian.xalertdialog.R.id.content_text))
                .getText().toString());
        click(ask.findViewById(com.xidian.xalertdialog.R.id.confirm_button));
        // After the cancel every tab reloads: the pending tab empties and the all tab drops to one
        // row.
        waitFor(() -> rows(waiting) == 0 && rows(all) == 1 && rows(done) == 1);
        // The same dialog carries the answer, so its text changes in place.
        assertEquals("取消提现成功！", ((TextView) ask.findViewById(com.xidian.xalertdialog.R.id.content_text))
                .getText().toString());
        // 10 + 100 money + 1.00 fee = 111, so the fee is refunded as well.
        assertEquals(111, user.balance, 1e-9);
        // The cancelled row is removed, leaving only the done one.
        assertEquals(1, backend.state.table("withdrawals").size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mainempty_pending).getVisibility());
        assertTrue(screen.findViewById(R.id.mainempty_all).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aCancelTheServerRefusesIsNotShownAsDone() throws Exception {
        State.User user = signIn("13800000052", "secret1");
        user.balance = 10;
        JSONObject pending = withdrawal(user, "100.00", "1.00", System.currentTimeMillis() + 3600000);
        WithdrawalsRecordActivity screen = open(WithdrawalsRecordActivity.class, new Intent());
        ListView waiting = list(screen, R.id.pengding_listview);
        waitFor(() -> rows(waiting) == 1);
        click(screen.findViewById(R.id.pending));
        click(row(waiting, 0).findViewById(R.id.cancel));
        Dialog ask = ShadowDialog.getLatestDialog();
        // The bank pays it out meanwhile, so the server refuses the cancel.
        pending.put("due", System.currentTimeMillis() - 1000);
        click(ask.findViewById(com.xidian.xalertdialog.R.id.confirm_button));
        // The refusal is toasted and the dialog closes with its question unchanged, so no success
        // text was set.
        toast("该提现已无法取消");
        assertFalse(ask.isShowing());
        assertEquals("是否要取消提现？", ((TextView) ask.findViewById(com.xidian.xalertdialog.R.id.content_text))
                .getText().toString());
        // Balance stays 10, because nothing is refunded.
        assertEquals(10, user.balance, 1e-9);
    }

    @Test
    public void aFailedCancelClosesTheDialogAndIsTold() throws Exception {
        State.User user = signIn("13800000054", "secret1");
        user.balance = 10;
        withdrawal(user, "100.00", "1.00", System.currentTimeMillis() + 3600000);
        WithdrawalsRecordActivity screen = open(WithdrawalsRecordActivity.class, new Intent());
        ListView waiting = list(screen, R.id.pengding_listview);
        waitFor(() -> rows(waiting) == 1);
        click(screen.findViewById(R.id.pending));
        click(row(waiting, 0).findViewById(R.id.cancel));
        Dialog ask = ShadowDialog.getLatestDialog();
        // Set after the list loaded, so only the cancel request fails.
        failing("Wallet/withdrewrecorddel");
        click(ask.findViewById(com.xidian.xalertdialog.R.id.confirm_button));
        toast("请检查您的网络状况");
        assertFalse(ask.isShowing());
        assertEquals(10, user.balance, 1e-9);
        // The row stays in the table and the balance is not refunded.
        assertEquals(1, backend.state.table("withdrawals").size());
    }

    /**
     * Tab ids in the order all, pending, done; the told flags below are indexed the same way.
     */
    private static final int[] TABS = {R.id.all_listview, R.id.pengding_listview, R.id.complete_listview};

    /** A field of a record tab (the tab's own dialog and main view). */
    private static Object field(WithdrawalsRecordActivity screen, Class<?> tab, Class<?> owner, String name)
            throws Exception {
        // getDeclaredField sees only fields declared on owner itself, so owner must be the
        // declaring class, such as BaseFragment for thisDialog. The first fragment of type tab is
        // read; if there is none, an AssertionError naming the tab is thrown.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                Field field = owner.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(fragment);
            }
        }
        throw new AssertionError(tab.getSimpleName());
    }

    @Test
    public void failedLoadsUnblockEveryTabAndALaterLoadMoreFillsIt() throws Exception {
        State.User user = signIn("13800000052", "secret1");
        JSONObject pending = withdrawal(user, "100.00", "1.00", System.currentTimeMillis() + 3600000);
        // Held in an array so the handler lambda sees the later change to false.
        boolean[] down = {true};
        // While down[0] is true the handler's answer fails, as the network toast after opening
        // shows.
        backend.on("Wallet/withdrewrecordlist", p -> page(down[0], pending));
        WithdrawalsRecordActivity screen = open(WithdrawalsRecordActivity.class, new Intent());
        waitFor(WalletFixtures::noDialogShowing);
        assertEquals("请检查您的网络状况", ShadowToast.getTextOfLatestToast());
        // After a failed load, the pending tab's main view is still visible.
        assertEquals(View.VISIBLE, ((View) field(screen, WithdrawalsRecordPendingFragment.class,
                WithdrawalsRecordPendingFragment.class, "Llty_mainView")).getVisibility());
        for (int id : TABS) {
            PullToRefreshListView tab = (PullToRefreshListView) screen.findViewById(id);
            // Each tab's pull-down must end even though its request fails: the header shows, then
            // hides.
            pull(tab, true);
            assertTrue(tab.isHeaderShown());
            waitFor(() -> !tab.isHeaderShown());
        }
        down[0] = false;
        for (int id : TABS) {
            // A pull-up with a good reply must fill each tab, the done tab included, with the one
            // row served.
            pull(screen.findViewById(id), false);
            waitFor(() -> rows(list(screen, id)) == 1);
        }
    }

    @Test
    public void aMalformedReplyUnblocksTheAllAndDoneTabs() throws Exception {
        State.User user = signIn("13800000053", "secret1");
        withdrawal(user, "30.00", "2.00", System.currentTimeMillis() - 1000);
        withdrawal(user, "100.00", "1.00", System.currentTimeMillis() + 3600000);
        WithdrawalsRecordActivity screen = open(WithdrawalsRecordActivity.class, new Intent());
        ListView all = list(screen, R.id.all_listview);
        waitFor(() -> rows(all) == 2 && rows(list(screen, R.id.complete_listview)) == 1
                && rows(list(screen, R.id.pengding_listview)) == 1);
        // From here on, every list reply is an HTML page rather than JSON.
        backend.on("Wallet/withdrewrecordlist", p -> Backend.html("<html>busy</html>"));
        boolean[] told = new boolean[TABS.length];
        for (int i = 0; i < TABS.length; i++) {
            // A copy of i, which the anonymous observer cannot capture because the loop changes
            // it.
            int tab = i;
            // Observers record whether each adapter announced a change, so the test can see that
            // every list was notified.
            list(screen, TABS[i]).getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    told[tab] = true;
                }
            });
        }
        // Pulls the all and done tabs; each header must hide despite the bad reply.
        for (int id : new int[] {R.id.all_listview, R.id.complete_listview}) {
            PullToRefreshListView tab = (PullToRefreshListView) screen.findViewById(id);
            pull(tab, true);
            assertTrue(tab.isHeaderShown());
            waitFor(() -> !tab.isHeaderShown());
        }
        // The reply emptied each tab's rows: every list is told so.
        pull(screen.findViewById(R.id.pengding_listview), true);
        for (int i = 0; i < TABS.length; i++) {
            ListView tab = list(screen, TABS[i]);
            waitFor(() -> tab.getAdapter().getCount() == 0);
            assertTrue(told[i]);
        }

        // A fresh screen whose first load gets the HTML reply: the loading dialogs of the all and
        // done tabs, declared on BaseFragment, must close, and a network toast must show.
        WithdrawalsRecordActivity again = open(WithdrawalsRecordActivity.class, new Intent());
        waitFor(() -> !((Dialog) field(again, WithdrawalsRecordAllFragment.class, BaseFragment.class, "thisDialog"))
                .isShowing() && !((Dialog) field(again, WithdrawalsRecordCompleteFragment.class, BaseFragment.class,
                "thisDialog")).isShowing());
        assertEquals("请检查您的网络状况", ShadowToast.getTextOfLatestToast());
    }
}
