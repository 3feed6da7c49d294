/*
 * Drives LoginPhoneNumberActivity. Asking for a code for a phone with no account is refused with a
 * toast, a known phone gets a code, and typing the full code signs in without any click. The
 * failure test makes the code request and then the code submit fail, and checks the toast and the
 * dismissed dialog each time.
 */
package com.calvolia.bus93.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

/** Signing in with an SMS code: the sixth character of the code signs in, without a button. */
public class SmsSignInTest extends AppTest {
    @Test
    public void signsInWhenCodeIsComplete() throws Exception {
        State.User user = backend.state.addUser("13800000003", "secret1");
        LoginPhoneNumberActivity screen = Robolectric.buildActivity(LoginPhoneNumberActivity.class).setup().get();
        EditText phone = (EditText) screen.findViewById(R.id.phonenumeber);

        // This phone has no backend account, so sending is refused with "该手机号未注册".
        phone.setText("13800000009");
        click(screen.findViewById(R.id.sendout));
        waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

        phone.setText("13800000003");
        click(screen.findViewById(R.id.sendout));
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) screen.findViewById(R.id.verification_code)).setText(backend.lastCode("13800000003"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(user.vid, SharedPreference.get(screen));
        // A successful code sign-in stores the vid and shows the same success toast as password
        // sign-in.
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeAndSignInFailOnNetwork() throws Exception {
        backend.state.addUser("13800000003", "secret1");
        failing("Account/login_verificode");
        failing("Account/login_codesubmit");
        LoginPhoneNumberActivity screen = Robolectric.buildActivity(LoginPhoneNumberActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.phonenumeber)).setText("13800000003");
        ShadowToast.reset();
        click(screen.findViewById(R.id.sendout));
        toast("请检查您的网络状况");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.verification_code)).setText("123456");
        toast("请检查您的网络状况");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
