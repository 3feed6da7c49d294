/*
 * Checks the third-party sign-in buttons on the login screens. The AppTest helper install makes a
 * client package count as installed, and the system properties qq.openid and qq.nickname supply
 * the identity the QQ flow picks up. The QQ flow passes through TXLoginActivity, which finishes
 * itself and then starts MainActivity, creating the account from the nickname on first use and
 * reusing it afterwards.
 */
package com.calvolia.bus93.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.Tool.SharedPreference;
import com.calvolia.bus93.main.MainActivity;
import com.calvolia.bus93.txapi.TXLoginActivity;
import com.calvolia.bus93.wbapi.WBLoginActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Signing in with QQ (its client installed), and the QQ, WeChat and Weibo buttons. */
public class OtherServicesSignInTest extends AppTest {
    @After
    public void forgetQqAccount() {
        // System properties are JVM-wide and outlive a single test, so they are cleared after each
        // test to keep them from leaking into others.
        System.clearProperty("qq.openid");
        System.clearProperty("qq.nickname");
    }

    @Test
    public void signsInWithQq() throws Exception {
        install("com.tencent.mobileqq");
        System.setProperty("qq.openid", "QQ7F3A");
        System.setProperty("qq.nickname", "小明");
        LoginPhoneNumberActivity screen = Robolectric.buildActivity(LoginPhoneNumberActivity.class).setup().get();

        click(screen.findViewById(R.id.qq));
        Activity qq = openNext();
        assertTrue(qq instanceof TXLoginActivity);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The first sign-in creates the backend account keyed by the openid and names it from the
        // nickname property.
        State.User user = backend.state.byQq("QQ7F3A");
        assertEquals("小明", user.name);
        assertEquals(user.vid, SharedPreference.get(screen));
        assertTrue(qq.isFinishing());

        // The account now has its profile: the next QQ sign-in goes straight in.
        SharedPreference.set("NULL", screen);
        click(screen.findViewById(R.id.qq));
        openNext();
        // The second sign-in reuses the same account. The users table still holds one entry, and
        // the stored vid points at the same user again.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("正在登入", ShadowToast.getTextOfLatestToast());
        assertEquals(user.vid, SharedPreference.get(screen));
        assertEquals(1, backend.state.users.size());
    }

    @Test
    public void buttonsOfServices() throws Exception {
        LoginPasswordActivity screen = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
        click(screen.findViewById(R.id.qq));
        // With no client packages installed, each button only toasts and starts nothing.
        assertEquals("您还未安装QQ客户端", ShadowToast.getTextOfLatestToast());
        click(screen.findViewById(R.id.weixin));
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // With both clients installed, WeChat still only toasts, while Weibo opens
        // WBLoginActivity, which toasts and finishes at once.
        install("com.tencent.mm");
        install("com.sina.weibo");
        click(screen.findViewById(R.id.weixin));
        assertEquals("微信服务暂不可用", ShadowToast.getTextOfLatestToast());
        click(screen.findViewById(R.id.weibo));
        Activity weibo = openNext();
        assertTrue(weibo instanceof WBLoginActivity);
        assertEquals("微博服务暂不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(weibo.isFinishing());
    }

    @Test
    public void qqSignInFailsOnNetwork() throws Exception {
        install("com.tencent.mobileqq");
        System.setProperty("qq.openid", "QQ7F3B");
        System.setProperty("qq.nickname", "小红");
        // At first only the submit endpoint fails. The QQ screen must toast and finish, and no vid
        // is stored.
        failing("Account/login_qqauth_submit");
        LoginPhoneNumberActivity screen = Robolectric.buildActivity(LoginPhoneNumberActivity.class).setup().get();
        click(screen.findViewById(R.id.qq));
        Activity qq = openNext();
        toast("请检查您的网络状况");
        assertTrue(qq.isFinishing());
        assertEquals("", SharedPreference.get(screen));

        // With the auth endpoint also made to fail, the second attempt must likewise end with the
        // toast and a finished screen.
        failing("Account/login_qqauth");
        ShadowToast.reset();
        click(screen.findViewById(R.id.qq));
        Activity again = openNext();
        toast("请检查您的网络状况");
        assertTrue(again.isFinishing());
    }
}
