/*
 * Drives the pay-password flow against the backend state. Each test signs in its own user and sets
 * `payPassword` directly on that `State.User` record. It then opens `PayActivity` or
 * `ForgetPayWordActivity`, types six digits, and waits for the screen, dialog or toast outcome.
 * Afterwards it reads the user record, so a change only counts once the backend holds it.
 * Finishing and toasts follow backend answers asynchronously, which is why each check waits before
 * it asserts.
 */
package com.calvolia.bus93.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.calvolia.bus93.main.ForgetPayWordActivity;
import com.calvolia.bus93.main.PayActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pay password: the pad returns 3700449 on the right one; a forgotten one is reset after a bank-card check. */
public class PayPasswordTest extends OrderFixtures {
    @Test
    public void rightPasswordReturnsToCaller() throws Exception {
        State.User user = signIn("13800000010", "secret1");
        // The password is set on the record rather than through the app, so the pad is the only
        // screen exercised.
        user.payPassword = "123456";
        PayActivity pad = open(PayActivity.class, new Intent());
        assertEquals("验证支付密码", ((TextView) pad.findViewById(R.id.title)).getText().toString());
        typePassword(pad, "123456");
        // The pad finishes only after the backend answers, so the result code is read once it is
        // finishing.
        waitFor(pad::isFinishing);
        assertEquals(3700449, shadowOf(pad).getResultCode());
    }

    @Test
    public void forgottenPasswordIsResetThroughBankCard() throws Exception {
        State.User user = signIn("13800000011", "secret1");
        user.payPassword = "123456";
        // Seeds one bank card for this user. The card check later accepts this number and refuses
        // any other.
        backend.state.table("bankcards").add(new JSONObject().put("id", "c1").put("vid", user.vid)
                .put("banknum", "6222020200112233445").put("status", "4"));
        PayActivity pad = open(PayActivity.class, new Intent());
        typePassword(pad, "654321");
        waitFor(() -> title(ShadowDialog.getLatestDialog()).equals("密码输入错误"));
        // A wrong password clears the entry field. Confirming the error dialog then leads on to
        // the card check.
        assertEquals("", ((TextView) pad.findViewById(R.id.pwd)).getText().toString());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));

        SweetAlertDialog cardCheck = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("身份验证", title(cardCheck));
        // The dialog's `et` field takes the card number. A number that differs from the seeded
        // card must be refused before the matching one is tried.
        cardCheck.et.setText("6222020200100000000");
        click(cardCheck.findViewById(R.id.confirm_button));
        waitFor(() -> "银行卡号不正确或未审核通过".equals(ShadowToast.getTextOfLatestToast()));
        cardCheck.et.setText("6222020200112233445");
        click(cardCheck.findViewById(R.id.confirm_button));
        // A passing check starts the reset screen and finishes the pad behind it.
        ForgetPayWordActivity reset = (ForgetPayWordActivity) openNext();
        assertTrue(pad.isFinishing());

        TextView describe = (TextView) reset.findViewById(R.id.describe);
        typePassword(reset, "222222");
        // The reset screen takes the new password twice, and the prompt changes after the first
        // entry to ask for confirmation.
        assertEquals("请再次填写以确认", describe.getText().toString());
        typePassword(reset, "333333");
        // Mismatched entries toast, leave the stored password unchanged and return the prompt to
        // its first-entry text, so the next two entries start over.
        waitFor(() -> "两次密码输入不一致，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("123456", user.payPassword);
        assertEquals("请设置支付密码。用于用户支付验证", describe.getText().toString());
        typePassword(reset, "222222");
        typePassword(reset, "222222");
        waitFor(reset::isFinishing);
        assertEquals("支付密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("222222", user.payPassword);

        // A fresh pad shows the reset took effect: the new password now earns the same result
        // code.
        PayActivity again = open(PayActivity.class, new Intent());
        typePassword(again, "222222");
        waitFor(again::isFinishing);
        assertEquals(3700449, shadowOf(again).getResultCode());
    }

    @Test
    public void newPayPasswordNeedsABankCardCheck() throws Exception {
        State.User user = signIn("13800000012", "secret1");
        user.payPassword = "123456";
        // Opened directly, without the bank-card check, the reset screen must refuse two matching
        // entries: it stays open and the stored password is unchanged.
        ForgetPayWordActivity reset = open(ForgetPayWordActivity.class, new Intent());
        typePassword(reset, "222222");
        typePassword(reset, "222222");
        // Waits for any toast, because only the refusal is pinned here, not its wording.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(reset.isFinishing());
        assertEquals("123456", user.payPassword);
    }

    @Test
    public void aFailedCheckClosesTheDialogAndIsTold() throws Exception {
        State.User user = signIn("13800000013", "secret1");
        user.payPassword = "123456";
        // The verification endpoint fails, so the pad's dialog must close and the network toast
        // appear without the pad finishing.
        failing("Person/veriftypaypwd");
        PayActivity pad = open(PayActivity.class, new Intent());
        // Clears toasts raised while opening, so the check sees only the one from the failed
        // verification.
        ShadowToast.reset();
        typePassword(pad, "123456");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("请检查您的网络状况", ShadowToast.getTextOfLatestToast());
        assertFalse(pad.isFinishing());
    }
}
