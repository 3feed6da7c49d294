/*
 * Tests the account-binding screen, whose QQ, Weixin and Weibo toggles follow Person/accountlist
 * and change through the bind and close_auth endpoints. Client apps count as present only after
 * `install`. The QQ account bound is the one set in the `qq.openid` system property, which
 * `forgetQqAccount` clears after every test so none leaks into the next. Switch state is read from
 * the toggle's private `toggleOn` field. The screen reloads its status on create and again on
 * resume, and `settle` relies on this when tests count backend calls.
 */
package com.calvolia.bus93.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.txapi.TXAuthActivity;
import com.calvolia.bus93.wbapi.WBAuthActivity;
import com.calvolia.stubs.backend.Backend;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;
import com.zcw.togglebutton.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Account binding: Person/accountlist drives the switches; QQ binds through TXAuthActivity, unbinds by close_auth. */
public class BindingTest extends AppTest {

    @After
    public void forgetQqAccount() {
        System.clearProperty("qq.openid");
    }

    private static boolean on(ToggleButton toggle) {
        // Reads `toggleOn` by reflection, so renaming that field in the toggle class breaks every
        // check that uses `on`.
        return ReflectionHelpers.getField(toggle, "toggleOn");
    }

    @Test
    public void bindsQqAndShowsItBoundOnReturn() throws Exception {
        State.User user = signIn("13800000031", "secret1");
        install("com.tencent.mobileqq");
        System.setProperty("qq.openid", "QQ-OPENID-31");
        // Built through a controller rather than `open`, so the same instance can be paused and
        // resumed to trigger the reload on resume.
        ActivityController<BudingSettingActivity> controller =
                Robolectric.buildActivity(BudingSettingActivity.class).setup();
        ToggleButton qq = (ToggleButton) controller.get().findViewById(R.id.qq);

        click(qq);
        // Binding runs in TXAuthActivity, which toasts success, finishes itself and leaves the
        // openid stored on the user.
        TXAuthActivity auth = (TXAuthActivity) openNext();
        toast("账号与QQ绑定成功");
        assertTrue(auth.isFinishing());
        assertEquals("QQ-OPENID-31", user.qqOpenId);

        // The pause and resume cycle triggers a fresh status load, after which the switch shows
        // on.
        controller.pause().resume();
        waitFor(() -> on(qq));
    }

    @Test
    public void unbindsQq() throws Exception {
        State.User user = signIn("13800000032", "secret1");
        user.qqOpenId = "QQ-OPENID-32";
        BudingSettingActivity screen = open(BudingSettingActivity.class, new Intent());
        ToggleButton qq = (ToggleButton) screen.findViewById(R.id.qq);
        // Waits for the first status load so the click unbinds rather than binds.
        waitFor(() -> on(qq));

        click(qq);
        toast("解绑成功");
        // Unbinding clears the stored openid, and the next status shows the switch off.
        assertNull(user.qqOpenId);
        waitFor(() -> !on(qq));
    }

    @Test
    public void withoutClientAppsOnlyToastsAndStaysUnbound() throws Exception {
        signIn("13800000033", "secret1");
        BudingSettingActivity screen = open(BudingSettingActivity.class, new Intent());
        ToggleButton qq = (ToggleButton) screen.findViewById(R.id.qq);
        // No QQ client is installed yet, so the click only toasts and the switch stays off.
        click(qq);
        toast("您还未安装QQ客户端");
        waitFor(() -> !on(qq));

        // Weixin reports itself unavailable even when installed. Weibo first starts
        // WBAuthActivity, which then reports unavailable.
        install("com.tencent.mm");
        click(screen.findViewById(R.id.weixin));
        toast("微信服务暂不可用");
        install("com.sina.weibo");
        click(screen.findViewById(R.id.weibo));
        assertTrue(openNext() instanceof WBAuthActivity);
        toast("微博服务暂不可用");
    }

    /** Waits until the two status loads (create, resume) are answered and delivered. */
    private static void settle(int[] loads) throws Exception {
        // Waits for two counted loads, from create and resume. The short sleep and a main-looper
        // idle then let the second answer be delivered, so it cannot overwrite the switch after
        // the assertion.
        waitFor(() -> loads[0] == 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedUnbindLeavesTheSwitchOn() throws Exception {
        signIn("13800000034", "secret1");
        int[] loads = {0};
        // Answers with only Weibo bound and counts each call for `settle`.
        backend.on("Person/accountlist", p -> {
            loads[0]++;
            return Backend.ok("").put("qq", "0").put("weixin", "0").put("sina", "1");
        });
        // Unbind fails, so after the network toast the dialog must be closed and the switch still
        // on.
        failing("Person/close_auth");
        BudingSettingActivity screen = open(BudingSettingActivity.class, new Intent());
        ToggleButton weibo = (ToggleButton) screen.findViewById(R.id.weibo);
        settle(loads);
        assertTrue(on(weibo));
        click(weibo);
        toast("请检查您的网络状况");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(on(weibo));
    }

    @Test
    public void failedStatusClosesTheDialogAndResetsTheSwitch() throws Exception {
        signIn("13800000035", "secret1");
        int[] loads = {0};
        backend.on("Person/accountlist", p -> {
            loads[0]++;
            // Every status load throws, so the screen must toast, close its dialog and leave all
            // switches off.
            throw new Exception("server down");
        });
        BudingSettingActivity screen = open(BudingSettingActivity.class, new Intent());
        settle(loads);
        toast("请检查您的网络状况");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ToggleButton weibo = (ToggleButton) screen.findViewById(R.id.weibo);
        // A click with no known status must still end with the dialog closed and the switch off.
        click(weibo);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(on(weibo));
    }

    @Test
    public void failedQqBindTellsAndCloses() throws Exception {
        State.User user = signIn("13800000036", "secret1");
        install("com.tencent.mobileqq");
        System.setProperty("qq.openid", "QQ-OPENID-36");
        // The QQ bind endpoint fails, so TXAuthActivity must toast, finish, and leave no openid on
        // the user.
        failing("Person/account_qqauth");
        BudingSettingActivity screen = open(BudingSettingActivity.class, new Intent());
        click(screen.findViewById(R.id.qq));
        TXAuthActivity auth = (TXAuthActivity) openNext();
        toast("请检查您的网络状况");
        assertTrue(auth.isFinishing());
        assertNull(user.qqOpenId);
    }
}
