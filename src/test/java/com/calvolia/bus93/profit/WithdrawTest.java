/*
 * Tests the withdraw-cash screen against the test backend. Each test signs in, seeds balance,
 * cards and pay password, opens WithdrawCashActivity and waits for its load to fill the balance.
 * Activities the screen starts are only recorded by Robolectric, so the card picker and
 * pay-password pad are opened by hand from the recorded intent and their results fed back with
 * receiveResult. The server's answer is read from the latest alert dialog's content text, while
 * the user's balance and the withdrawals table show what was really taken.
 */
package com.calvolia.bus93.profit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.bus93.main.PayActivity;
import com.calvolia.stubs.backend.Backend;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Withdrawing cash: card and balance, choosing a card and a speed, the pay password, the server's checks. */
public class WithdrawTest extends WalletFixtures {

    /**
     * Reads the newest dialog only, so callers must wait until the server's answer is the dialog
     * last shown.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(com.xidian.xalertdialog.R.id.content_text)).getText().toString();
    }

    /** Confirms, and hands the pay-password pad's success back as PayActivity would. */
    private static void confirmPaid(WithdrawCashActivity screen) throws Exception {
        click(screen.findViewById(R.id.confirm));
        Intent pad = nextStarted();
        assertEquals(PayActivity.class.getName(), pad.getComponent().getClassName());
        // The pad is never opened or typed into; only its result is handed back, so the server
        // still does its own checks on the amount.
        shadowOf(screen).receiveResult(pad, 3700449, null);
    }

    @Test
    public void withdrawsToTheChosenCardAtTheChosenSpeed() throws Exception {
        State.User user = signIn("13800000031", "secret1");
        user.balance = 200;
        user.payPassword = "135790";
        // The last argument is the card's state: both "4" cards are listed in the picker below,
        // while the "1" card is left out of it.
        JSONObject icbc = card(user, "中国工商银行", "6222020200112233445", "1", "4");
        JSONObject abc = card(user, "中国农业银行", "6228480000111122229", "3", "4");
        card(user, "中国银行", "6013820000111122223", "4", "1");
        WithdrawCashActivity screen = open(WithdrawCashActivity.class, new Intent());
        // The first "4" card seeded becomes the default shown on opening.
        waitFor(() -> text(screen, R.id.balance).equals("200.00"));
        assertEquals("中国工商银行", text(screen, R.id.bankname));
        // Only the last four digits of the card number are shown, here 3445.
        assertEquals("**** **** **** 3445", text(screen, R.id.banknum));

        click(screen.findViewById(R.id.bankselect));
        Intent choose = nextStarted();
        // The picker is given the current card's id and marks that row active.
        assertEquals(icbc.getString("id"), choose.getStringExtra("id"));
        WithdrawCashBankPopwindow popup = open(WithdrawCashBankPopwindow.class, choose);
        ListView banks = (ListView) popup.findViewById(R.id.banklist);
        waitFor(() -> rows(banks) == 2);
        assertEquals("中国工商银行(3445)", text(row(banks, 0), R.id.bankinfo));
        assertEquals(View.VISIBLE, row(banks, 0).findViewById(R.id.active).getVisibility());
        assertEquals("中国农业银行(2229)", text(row(banks, 1), R.id.bankinfo));
        assertEquals(View.INVISIBLE, row(banks, 1).findViewById(R.id.active).getVisibility());
        // Tapping a row finishes the picker at once; its result then has to be passed back to the
        // screen by hand.
        tap(banks, 1);
        assertTrue(popup.isFinishing());
        shadowOf(screen).receiveResult(choose, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        waitFor(() -> text(screen, R.id.bankname).equals("中国农业银行"));
        assertEquals("**** **** **** 2229", text(screen, R.id.banknum));

        ((EditText) screen.findViewById(R.id.money)).setText("100");
        // At the default speed, 100 costs a fee of 1.00.
        assertEquals("1.00", text(screen, R.id.counterfee));
        click(screen.findViewById(R.id.selecttime));
        // btn_wxpay is the second button of the speed dialog; choosing it changes the time text
        // and raises the fee on 100 to 5.00.
        click(ShadowDialog.getLatestDialog().findViewById(com.xidian.xalertdialog.R.id.btn_wxpay));
        assertEquals("二十四小时内到账", text(screen, R.id.time));
        assertEquals("5.00", text(screen, R.id.counterfee));

        click(screen.findViewById(R.id.confirm));
        Intent pad = nextStarted();
        // Here the real pad runs: entering all six digits finishes it without a tap, and its
        // result goes back to the screen.
        PayActivity pay = open(PayActivity.class, pad);
        ((EditText) pay.findViewById(R.id.pwd)).setText("135790");
        waitFor(pay::isFinishing);
        shadowOf(screen).receiveResult(pad, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        waitFor(() -> dialogText().equals("提现申请提交成功"));
        // 200 - 100 - 5 fee = 95, so both the amount and the fee leave the balance.
        assertEquals(95, user.balance, 1e-9);
        JSONObject row = backend.state.table("withdrawals").get(0);
        assertEquals(abc.getString("id"), row.getString("bankid"));
        assertEquals("100.00", row.getString("money"));
        assertEquals("5.00", row.getString("counterfee"));
        // The stored type "1" is the one expected for the second speed chosen above.
        assertEquals("1", row.getString("withdrawalstype"));
        assertEquals("1", row.getString("status"));
    }

    @Test
    public void amountPlusFeeAboveTheBalanceIsRefused() throws Exception {
        State.User user = signIn("13800000032", "secret1");
        user.balance = 50;
        card(user, "招商银行", "6225880000111122220", "5", "4");
        WithdrawCashActivity screen = open(WithdrawCashActivity.class, new Intent());
        waitFor(() -> text(screen, R.id.balance).equals("50.00"));

        ((EditText) screen.findViewById(R.id.money)).setText("49.5");
        // 49.5 + 1.00 fee = 50.50 > 50, so the warning shows; the request is still sent and must
        // be refused by the server.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.exceed).getVisibility());
        confirmPaid(screen);
        waitFor(() -> dialogText().equals("余额不足：提现金额加手续费共50.50G币，超过可用余额"));
        // A refused withdrawal leaves both the balance and the withdrawals table untouched.
        assertEquals(50, user.balance, 1e-9);
        assertTrue(backend.state.table("withdrawals").isEmpty());

        ((EditText) screen.findViewById(R.id.money)).setText("49");
        // 49 + 1.00 = 50 equals the balance, which is allowed and brings it to 0.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.exceed).getVisibility());
        confirmPaid(screen);
        waitFor(() -> dialogText().equals("提现申请提交成功"));
        assertEquals(0, user.balance, 1e-9);
        assertEquals("1.00", backend.state.table("withdrawals").get(0).getString("counterfee"));
    }

    @Test
    public void aUserWithoutAVerifiedCardIsToldAndTheScreenCloses() throws Exception {
        State.User user = signIn("13800000033", "secret1");
        user.balance = 50;
        // The only card has state "3", not the "4" the screen needs, so the screen toasts and
        // finishes itself.
        card(user, "中国建设银行", "6217000000111122221", "2", "3");
        WithdrawCashActivity screen = open(WithdrawCashActivity.class, new Intent());
        waitFor(screen::isFinishing);
        assertEquals("请先绑定银行卡并通过验证", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedOrMalformedLoadIsToldAndUnblocks() throws Exception {
        State.User user = signIn("13800000034", "secret1");
        user.balance = 50;
        card(user, "招商银行", "6225880000111122220", "5", "4");
        failing("Wallet/getwithdrawalsdata");
        open(WithdrawCashActivity.class, new Intent());
        // A failed request and an HTML reply are both reported as a network problem, and in each
        // case the loading dialog must close.
        waitFor(WalletFixtures::noDialogShowing);
        assertEquals("请检查您的网络状况", ShadowToast.getTextOfLatestToast());

        // Cleared so that the second check cannot pass on the toast left by the first.
        ShadowToast.reset();
        backend.on("Wallet/getwithdrawalsdata", p -> Backend.html("<html>busy</html>"));
        open(WithdrawCashActivity.class, new Intent());
        waitFor(WalletFixtures::noDialogShowing);
        assertEquals("请检查您的网络状况", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedWithdrawalIsToldAndADotAloneIsNoAmount() throws Exception {
        State.User user = signIn("13800000035", "secret1");
        user.balance = 50;
        card(user, "招商银行", "6225880000111122220", "5", "4");
        WithdrawCashActivity screen = open(WithdrawCashActivity.class, new Intent());
        waitFor(() -> text(screen, R.id.balance).equals("50.00"));
        ((EditText) screen.findViewById(R.id.money)).setText(".");
        // A lone dot counts as no amount, so the fee is 0.00.
        assertEquals("0.00", text(screen, R.id.counterfee));

        ((EditText) screen.findViewById(R.id.money)).setText("10");
        // Set after the load, so only the withdrawal request fails.
        failing("Wallet/withdrewrecordadd");
        confirmPaid(screen);
        toast("请检查您的网络状况");
        // A failed request takes nothing from the balance.
        assertEquals(50, user.balance, 1e-9);
    }
}
