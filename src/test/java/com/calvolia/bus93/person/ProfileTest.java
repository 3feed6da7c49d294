/*
 * Drives the person tab of MainActivity against the stub backend. Each test signs a user in, seeds
 * backend tables or user fields, opens the tab through personTab, and checks the texts, dialogs
 * and started screens. A simulated drag through pull starts a reload, so changing backend state
 * between the first load and a pull proves the tab asks again instead of keeping old data. Failure
 * cases mark a path failing or replace its handler before the action, then wait for the toast.
 */
package com.calvolia.bus93.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.address.AddressActivity;
import com.calvolia.bus93.bank.BudingBankcardAvtivity;
import com.calvolia.bus93.collection.CollectionActivity;
import com.calvolia.bus93.feedback.FeedBackActivityList;
import com.calvolia.bus93.grab.GrabRecordActivity;
import com.calvolia.bus93.main.MainActivity;
import com.calvolia.bus93.news.NewsActivity;
import com.calvolia.stubs.backend.Backend;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The person tab: Person/index on opening and on a pull, and the live address picker. */
public class ProfileTest extends AppTest {

    /**
     * Blocks until the name field is filled, that is, until the first profile answer has been
     * applied. Tests that read the counters go through here so they never see the unfilled layout.
     */
    private MainActivity personTab() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        click(main.findViewById(R.id.profit));
        waitFor(() -> text(main, R.id.person_name).length() > 0);
        return main;
    }

    /**
     * Simulates a 200-pixel downward drag, from y 100 to y 300 within 100 ms, which the tests use
     * to start the scroll view's pull-to-refresh.
     */
    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void showsProfileAndReloadsOnPull() throws Exception {
        State.User user = signIn("13800000001", "secret1");
        user.name = "小明";
        backend.state.table("orders").add(new JSONObject().put("vid", user.vid).put("status", "1"));
        backend.state.table("orders").add(new JSONObject().put("vid", user.vid).put("status", "1"));
        backend.state.table("orders").add(new JSONObject().put("vid", user.vid).put("status", "5"));
        backend.state.table("bankcards").add(new JSONObject().put("vid", user.vid).put("status", "4"));
        backend.state.table("vouchers").add(new JSONObject().put("vid", user.vid).put("status", "2"));
        backend.state.table("collections").add(new JSONObject().put("vid", user.vid).put("kind", "advert"));
        MainActivity main = personTab();

        // Expected counts follow from the seeded rows. Two status 1 orders give paidnum 2, and the
        // status 5 order gives refundnum 1. The status 4 card gives bank_number 1. The single
        // voucher has status 2 and is not counted, so voucher_num is 0.
        assertEquals("小明", text(main, R.id.person_name));
        assertEquals("2", text(main, R.id.paidnum));
        assertEquals(View.VISIBLE, main.findViewById(R.id.paidnum).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.deliver_goodsnum).getVisibility());
        assertEquals("1", text(main, R.id.refundnum));
        assertEquals("1", text(main, R.id.bank_number));
        assertEquals("0", text(main, R.id.voucher_num));
        assertEquals("1", text(main, R.id.collection_number));

        // The name changes only in backend state, so the new text can appear only if the pull
        // fetches the profile again.
        user.name = "小明同学";
        pull(main.findViewById(R.id.personal_mainView));
        waitFor(() -> text(main, R.id.person_name).equals("小明同学"));
    }

    @Test
    public void liveAddressPickerPostsAddress() throws Exception {
        State.User user = signIn("13800000002", "secret1");
        MainActivity main = personTab();

        // The picker is confirmed without moving its wheels. The default selection must show at
        // once and also be posted, which the wait checks on the backend user.
        click(main.findViewById(R.id.rlyt_liveaddress));
        View confirm = ShadowDialog.getLatestDialog().findViewById(com.xidian.xalertdialog.R.id.confirm_button);
        ((Button) confirm).performClick();
        assertEquals("北京市,北京市,东城区", text(main, R.id.liveaddress));
        waitFor(() -> "北京市,北京市,东城区".equals(user.liveAddress));

        ((TextView) main.findViewById(R.id.liveaddress)).setText("");
        pull(main.findViewById(R.id.personal_mainView));
        waitFor(() -> text(main, R.id.liveaddress).equals("北京市,北京市,东城区"));
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        signIn("13800000003", "secret1");
        MainActivity main = personTab();
        // rows and screens are parallel arrays: row i must start screens[i], so both must keep the
        // same order when a row is added.
        int[] rows = {R.id.personal_info, R.id.building_setting, R.id.rlyt_address, R.id.rlyt_buding_bankcard_person,
            R.id.rlyt_Voucher_person, R.id.collection, R.id.usernews, R.id.feedback, R.id.rlyt_grab};
        Class<?>[] screens = {PersonInfoActivity.class, BudingSettingActivity.class, AddressActivity.class,
            BudingBankcardAvtivity.class, VoucherActivity.class, CollectionActivity.class, NewsActivity.class,
            FeedBackActivityList.class, GrabRecordActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main.findViewById(rows[i]));
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void failedProfileLoadClosesDialogAndPull() throws Exception {
        signIn("13800000004", "secret1");
        failing("Person/index");
        MainActivity main = open(MainActivity.class, new Intent());
        // failing is set before the tab is clicked, so the very first Person/index request fails.
        // The reset keeps an earlier toast from satisfying the check.
        ShadowToast.reset();
        click(main.findViewById(R.id.profit));
        toast("请检查您的网络状况");
        // The loading dialog must be dismissed on failure, not left over the tab.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        PullToRefreshScrollView view = (PullToRefreshScrollView) main.findViewById(R.id.personal_mainView);
        ShadowToast.reset();
        pull(view);
        // The header shows while the request is in flight and must hide once the failure toast
        // arrives, so the pull does not stay open.
        assertTrue(view.isHeaderShown());
        toast("请检查您的网络状况");
        assertFalse(view.isHeaderShown());
    }

    @Test
    public void refusedLiveAddressIsNotShownAsSaved() throws Exception {
        State.User user = signIn("13800000005", "secret1");
        user.liveAddress = "陕西省,西安市,新城区";
        MainActivity main = personTab();
        // The handler is replaced after the tab has loaded, so only the save fails. The field must
        // then return to the address the backend still holds.
        backend.on("Home/address_add", p -> Backend.fail("常住地保存失败"));
        click(main.findViewById(R.id.rlyt_liveaddress));
        ((Button) ShadowDialog.getLatestDialog().findViewById(com.xidian.xalertdialog.R.id.confirm_button)).performClick();
        toast("常住地保存失败");
        waitFor(() -> text(main, R.id.liveaddress).equals("陕西省,西安市,新城区"));
    }
}
