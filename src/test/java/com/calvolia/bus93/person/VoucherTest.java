/*
 * Exercises the voucher list and detail screens against the stub backend's vouchers table, which
 * give fills. The list loads ten rows a page, a pull at its end adds the next page, and a search
 * replaces the rows with matches. Tapping a row starts VoucherDetailActivity with the voucher's id
 * and code, and that screen fills its fields and web view from the backend. Other tests cover
 * another user's voucher and failing paths, where dialogs and refresh indicators must close and a
 * toast shows.
 */
package com.calvolia.bus93.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.calvolia.bus93.AppTest;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My vouchers (PersonFragment's rlyt_Voucher_person): the list, paging, search and a voucher's details. */
public class VoucherTest extends AppTest {

    @Test
    public void listsSearchesAndOpensAVoucher() throws Exception {
        State.User user = signIn("13800000001", "secret1");
        State.User other = backend.state.addUser("13800000002", "secret2");
        // The user gets eleven vouchers: hotpot first, then ten more alternating vc2 and vc3 with
        // codes ending 11 to 20, where only the tenth is used. The other user's voucher must never
        // appear.
        String hotpot = give(user.vid, "vc1", "8231 5527 0913", "1");
        give(other.vid, "vc1", "1111 2222 3333", "1");
        for (int i = 1; i <= 10; i++) {
            give(user.vid, i % 2 == 0 ? "vc2" : "vc3", "5000 0000 00" + (10 + i), i == 10 ? "2" : "1");
        }
        VoucherActivity screen = open(VoucherActivity.class, new Intent());
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.listView_voucher);
        waitFor(() -> rows(list) == 10);
        // Row 0 is the last voucher given (i = 10, the only used one), so the list is newest
        // first. hotpot, given first, therefore lands on the eleventh row, on the second page.
        assertEquals("星光影城20元观影券", text(list, 0, R.id.title));
        assertEquals("已使用", text(list, 0, R.id.status));
        assertEquals("20元", text(list, 0, R.id.money));
        assertEquals("未使用", text(list, 1, R.id.status));

        pullUp(list);
        waitFor(() -> rows(list) == 11);
        assertEquals("老四川火锅50元代金券", text(list, 10, R.id.title));

        ((EditText) screen.findViewById(R.id.input)).setText("火锅");
        click(screen.findViewById(R.id.search));
        waitFor(() -> rows(list) == 1);
        assertEquals("2016-12-31前有效", text(list, 0, R.id.time));

        ListView view = list.getRefreshableView();
        // The tap must put this row's voucher id and code into the started intent.
        view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
        Intent started = nextStarted();
        assertEquals(VoucherDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(hotpot, started.getStringExtra("id"));
        assertEquals("8231 5527 0913", started.getStringExtra("code"));
        VoucherDetailActivity details = open(VoucherDetailActivity.class, started);
        // The wait needs the name, the web view and its loaded HTML all present before any field
        // is asserted.
        waitFor(() -> text(details, R.id.b_name).length() > 0 && details.findViewById(R.id.webView) != null
                && shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
        assertEquals("老四川火锅50元代金券", text(details, R.id.vtitle));
        assertEquals("8231 5527 0913", text(details, R.id.code));
        assertEquals("50元", text(details, R.id.money));
        assertEquals("029-87654321", text(details, R.id.b_mobile));
        assertEquals("西安市新城区解放路128号", text(details, R.id.b_address));
        String page = shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("单笔消费满200元可用"));
    }

    @Test
    public void anotherUsersVoucherShowsNothing() throws Exception {
        signIn("13800000001", "secret1");
        State.User other = backend.state.addUser("13800000002", "secret2");
        String id = give(other.vid, "vc2", "1111 2222 3333", "1");
        // Opening the detail screen directly with another user's id must not reveal that voucher.
        // The web view gets the not-found markup and the text fields stay empty.
        VoucherDetailActivity details = open(VoucherDetailActivity.class, new Intent().putExtra("id", id));
        waitFor(() -> shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>消费券不存在</p>",
                shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
        assertEquals("", text(details, R.id.vtitle));
        assertEquals("", text(details, R.id.code));
    }

    /**
     * Adds a voucher row with a fresh id from the backend state and returns that id, which the
     * detail screen receives as its id extra.
     */
    private String give(String vid, String voucherid, String code, String status) throws Exception {
        String id = backend.state.nextId();
        backend.state.table("vouchers").add(new JSONObject().put("id", id).put("vid", vid).put("voucherid", voucherid)
                .put("code", code).put("status", status));
        return id;
    }

    @Test
    public void failedLoadsCloseDialogAndRefreshAndTellTheUser() throws Exception {
        State.User user = signIn("13800000001", "secret1");
        for (int i = 1; i <= 11; i++) {
            give(user.vid, "vc2", "5000 0000 00" + (10 + i), "1");
        }
        VoucherActivity screen = open(VoucherActivity.class, new Intent());
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.listView_voucher);
        waitFor(() -> rows(list) == 10);
        // Eleven vouchers mean a second page exists, so the pull at the end really issues a
        // request. The footer must show during it and hide after the failure toast.
        failing("Voucher/voucherlist");
        pullUp(list);
        assertTrue(list.isFooterShown());
        toast("请检查您的网络状况");
        assertFalse(list.isFooterShown());

        // A search clears the rows: the list is told, so scrolling it before the answer does not fail.
        ShadowToast.reset();
        click(screen.findViewById(R.id.search));
        list.getRefreshableView().scrollListBy(-200);
        toast("请检查您的网络状况");

        ShadowToast.reset();
        // A fresh screen whose first load fails must close its loading dialog.
        open(VoucherActivity.class, new Intent());
        toast("请检查您的网络状况");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Both detail paths fail, so neither can fill the screen. The dialog must still close
        // after the toast.
        failing("Voucher/details");
        failing("Voucher/details_s");
        ShadowToast.reset();
        open(VoucherDetailActivity.class, new Intent().putExtra("id", "1"));
        toast("请检查您的网络状况");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
