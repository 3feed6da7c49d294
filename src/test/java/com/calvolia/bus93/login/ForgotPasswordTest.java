/*
 * Walks the password reset flow screen by screen: the forget link on LoginPasswordActivity,
 * ForgetPasswordActivity for the phone and SMS code, ChangePassWordActivity for the new password
 * entered twice, then password sign-in again. After each click, openNext gives the next screen,
 * and the backend user's password field is read directly to confirm the change. The second test
 * makes each reset endpoint fail and checks that the network toast appears, the progress dialog is
 * gone and the old password remains.
 */
package com.calvolia.bus93.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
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

/** A forgotten password: an SMS code, a new password, then signing in with it. */
public class ForgotPasswordTest extends AppTest {
    @Test
    public void resetsPasswordAndSignsInWithIt() throws Exception {
        State.User user = backend.state.addUser("13800000004", "oldpass1");
        LoginPasswordActivity login = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
        click(login.findViewById(R.id.forget));
        Activity forget = openNext();
        assertTrue(forget instanceof ForgetPasswordActivity);
        ((EditText) forget.findViewById(R.id.phonenumber)).setText("13800000004");
        click(forget.findViewById(R.id.obtain));
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) forget.findViewById(R.id.verification_code)).setText(backend.lastCode("13800000004"));

        Activity change = openNext();
        assertTrue(change instanceof ChangePassWordActivity);
        // The phone number travels to the change screen as the "phone" extra, and the forget
        // screen has finished itself.
        assertEquals("13800000004", change.getIntent().getStringExtra("phone"));
        assertTrue(forget.isFinishing());
        EditText pwd = (EditText) change.findViewById(R.id.password);
        EditText pwd2 = (EditText) change.findViewById(R.id.newpassword);
        // The two fields differ ("newpass1" and "newpass2"), so confirm must be refused with the
        // mismatch toast. Retyping the second field to match then lets the submit go through.
        pwd.setText("newpass1");
        pwd2.setText("newpass2");
        click(change.findViewById(R.id.confirm));
        waitFor(() -> "两次输入的密码不一致".equals(ShadowToast.getTextOfLatestToast()));
        pwd2.setText("newpass1");
        click(change.findViewById(R.id.confirm));

        // Success reopens LoginPasswordActivity with a success toast, and the backend user's
        // password is now "newpass1".
        Activity again = openNext();
        assertTrue(again instanceof LoginPasswordActivity);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", user.password);
        ((EditText) again.findViewById(R.id.phonenumeber)).setText("13800000004");
        ((EditText) again.findViewById(R.id.password)).setText("newpass1");
        click(again.findViewById(R.id.confirm));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Signing in with the new password starts MainActivity and stores the user's vid through
        // SharedPreference.
        assertEquals(user.vid, SharedPreference.get(again));
    }

    @Test
    public void resetFailsOnNetwork() throws Exception {
        State.User user = backend.state.addUser("13800000004", "oldpass1");
        // Both endpoints of the forget screen fail from the start. The change screen's endpoint is
        // made to fail later, just before that screen is opened.
        failing("Account/password_verificode");
        failing("Account/password_codesubmit");
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) forget.findViewById(R.id.phonenumber)).setText("13800000004");
        // Clearing toasts before each step ensures that the network message checked by toast comes
        // from this step and not an earlier one.
        ShadowToast.reset();
        click(forget.findViewById(R.id.obtain));
        toast("请检查您的网络状况");
        // The progress dialog shown for the request must be dismissed on failure as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        ((EditText) forget.findViewById(R.id.verification_code)).setText("123456");
        toast("请检查您的网络状况");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        failing("Account/password_pwdsubmit");
        // The change screen is opened directly with the phone extra that the forget screen would
        // pass.
        ChangePassWordActivity change = open(ChangePassWordActivity.class, new Intent().putExtra("phone", "13800000004"));
        ((EditText) change.findViewById(R.id.password)).setText("newpass1");
        ((EditText) change.findViewById(R.id.newpassword)).setText("newpass1");
        ShadowToast.reset();
        click(change.findViewById(R.id.confirm));
        toast("请检查您的网络状况");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The failed submit leaves the stored password untouched.
        assertEquals("oldpass1", user.password);
    }
}
