/*
 * Follows registration from IndexActivity to RegisteredActivity. The test requests an SMS code,
 * which turns the obtain button into a 60-second countdown, submits a wrong code, then submits the
 * right one. The backend's lastCode gives the code that was sent, and byPhone shows whether the
 * account exists yet. At the end the main looper is idled for 60 seconds to check that the button
 * gets back its label and becomes clickable again.
 */
package com.calvolia.bus93.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.Tool.SharedPreference;
import com.calvolia.bus93.main.MainActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Signing up from the index screen: a code by SMS (the button counts down), a wrong code refused, then the account. */
public class SignUpTest extends AppTest {
    @Test
    public void signsUpWithSmsCode() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        click(index.findViewById(R.id.registered));
        Activity screen = openNext();
        assertTrue(screen instanceof RegisteredActivity);
        Button obtain = (Button) screen.findViewById(R.id.obtain);
        EditText code = (EditText) screen.findViewById(R.id.verification_code);
        assertEquals("获取验证码", obtain.getText().toString());

        ((EditText) screen.findViewById(R.id.phone)).setText("13900000002");
        ((EditText) screen.findViewById(R.id.password)).setText("secret1");
        click(obtain);
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Right after sending, the button shows "60秒" and ignores clicks.
        assertEquals("60秒", obtain.getText().toString());
        assertFalse(obtain.isClickable());

        String sent = backend.lastCode("13900000002");
        // Picks a code sure to differ from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        click(screen.findViewById(R.id.registered));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code must not create the account.
        assertNull(backend.state.byPhone("13900000002"));

        code.setText(sent);
        click(screen.findViewById(R.id.registered));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        State.User user = backend.state.byPhone("13900000002");
        assertEquals("secret1", user.password);
        // The new account keeps the password typed on the form, and its vid is stored as the
        // signed-in user.
        assertEquals(user.vid, SharedPreference.get(screen));

        // Idling 60 seconds runs the rest of the countdown, after which the button is restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", obtain.getText().toString());
        assertTrue(obtain.isClickable());
    }

    @Test
    public void codeAndSignUpFailOnNetwork() throws Exception {
        // Both endpoints fail from the start, so each of the two steps below must fail on its own.
        failing("Account/register_verificode");
        failing("Account/register_submit");
        RegisteredActivity screen = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.phone)).setText("13900000002");
        ((EditText) screen.findViewById(R.id.password)).setText("secret1");
        ShadowToast.reset();
        click(screen.findViewById(R.id.obtain));
        toast("请检查您的网络状况");
        // The progress dialog must be gone after the failed request.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.verification_code)).setText("123456");
        click(screen.findViewById(R.id.registered));
        toast("请检查您的网络状况");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The failed submit creates no account.
        assertNull(backend.state.byPhone("13900000002"));
    }
}
