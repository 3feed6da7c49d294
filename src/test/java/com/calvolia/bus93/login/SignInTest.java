/*
 * Drives LoginPasswordActivity with a user added straight to the backend state. A wrong password
 * must produce a toast and start nothing. The right one starts MainActivity, stores the user's vid
 * in SharedPreference and toasts success. The failure test makes the password-submit endpoint fail
 * and checks that the progress dialog closes and no activity starts.
 */
package com.calvolia.bus93.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calvolia.bus93.Tool.SharedPreference;
import com.calvolia.bus93.main.MainActivity;
import com.calvolia.bus93.AppTest;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in with phone and password against the stand-in backend. */
public class SignInTest extends AppTest {
    @Test
    public void signsInWithPassword() throws Exception {
        State.User user = backend.state.addUser("13800000000", "secret1");
        LoginPasswordActivity screen = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
        EditText phone = (EditText) screen.findViewById(R.id.phonenumeber);
        EditText password = (EditText) screen.findViewById(R.id.password);

        phone.setText("13800000000");
        password.setText("wrong12");
        click(screen.findViewById(R.id.confirm));
        // The reply arrives asynchronously, so the test waits for any toast and then checks that
        // it is the wrong-credentials message.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // peekNextStartedActivity does not consume the intent, so null here means the wrong
        // password started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        password.setText("secret1");
        // The same screen is reused: only the password field changes before the second click.
        click(screen.findViewById(R.id.confirm));
        Intent started = nextStarted();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(user.vid, SharedPreference.get(screen));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInFailsOnNetwork() throws Exception {
        backend.state.addUser("13800000000", "secret1");
        failing("Account/login_pwdsubmit");
        LoginPasswordActivity screen = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.phonenumeber)).setText("13800000000");
        ((EditText) screen.findViewById(R.id.password)).setText("secret1");
        // Clears earlier toasts so that the toast helper sees only this failure's message.
        ShadowToast.reset();
        click(screen.findViewById(R.id.confirm));
        toast("请检查您的网络状况");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed request must leave the user on the sign-in screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
