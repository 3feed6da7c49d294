/*
 * Tests the payment pop-up for an order that costs 35.00 (30.00 plus freight). It covers paying
 * from balance, topping up a short balance through the BCPay third party, paying by WeChat with
 * the balance switched off, a failed submit, an order that is already paid, and rounding to whole
 * fen. Each payment goes the same way: confirm, the pay-password pad, the right password, then the
 * pad's result handed back to the pop-up. BCPay.setNextResult sets what the third party answers
 * next, and the assertions then read the backend's order row, the user's balance and the ledger.
 */
package com.calvolia.bus93.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.calvolia.bus93.main.PayActivity;
import com.calvolia.bus93.main.PayPopWindowsActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import cn.beecloud.BCPay;
import cn.beecloud.entity.BCPayResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Paying an order: with enough balance, with balance plus Alipay, and by WeChat alone (BeeCloud stand-in). */
public class PayOrderTest extends OrderFixtures {
    @Test
    public void enoughBalancePaysTheOrder() throws Exception {
        State.User user = payer(100);
        JSONObject row = order(user, "坚果礼盒", "1", "30.00");
        PayPopWindowsActivity pop = openPay(row);
        // With a balance of 100, the whole 35.00 comes from the balance, leaving 0.00 for the
        // third party.
        assertEquals("35.00G币", text(pop, R.id.orderprice));
        assertEquals("100.00G币", text(pop, R.id.balance));
        assertEquals("-￥35.00", text(pop, R.id.balancepay));
        assertEquals("0.00GB", text(pop, R.id.price));

        confirmWithPassword(pop);
        waitFor(pop::isFinishing);
        assertEquals("余额支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(65.0, user.balance, 0.001);
        assertEquals("2", row.getString("status"));
        assertEquals("待发货", row.getString("paystatus"));
        // Index 0 of the ledger is this payment: a debit of 35.00 named after the good.
        JSONObject spent = backend.state.table("ledger").get(0);
        assertEquals("out", spent.getString("kind"));
        assertEquals("-35.00", spent.getString("money"));
        assertEquals("坚果礼盒", spent.getString("name"));
    }

    @Test
    public void shortBalanceIsToppedUpByAlipay() throws Exception {
        State.User user = payer(10);
        JSONObject row = order(user, "坚果礼盒", "1", "30.00");
        PayPopWindowsActivity pop = openPay(row);
        // A balance of 10 covers only part of the total, so 35.00 minus 10.00 leaves 25.00 for the
        // third party.
        assertEquals("25.00GB", text(pop, R.id.price));

        confirmWithPassword(pop);
        // No result was set for the third party, so the payment is cancelled and neither the order
        // nor the balance changes.
        waitFor(() -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", row.getString("status"));
        assertEquals(10.0, user.balance, 0.001);

        BCPay.setNextResult(BCPayResult.RESULT_SUCCESS);
        confirmWithPassword(pop);
        waitFor(pop::isFinishing);
        assertEquals("2", row.getString("status"));
        // A combined payment is recorded with paytype "2", the balance is spent down to 0, and the
        // ledger still records the full 35.00.
        assertEquals("2", row.getString("paytype"));
        assertEquals(0.0, user.balance, 0.001);
        assertEquals("-35.00", backend.state.table("ledger").get(0).getString("money"));
    }

    @Test
    public void balanceOffPaysByWeChatWhenInstalled() throws Exception {
        State.User user = payer(100);
        JSONObject row = order(user, "坚果礼盒", "1", "30.00");
        PayPopWindowsActivity pop = openPay(row);
        // Switching the balance off puts the whole 35.00 on the third party.
        click(pop.findViewById(R.id.select));
        assertEquals("35.00GB", text(pop, R.id.price));
        assertEquals("-￥0.00", text(pop, R.id.balancepay));

        click(pop.findViewById(R.id.pay));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_wxpay));
        // The WeChat choice is refused until a package named "com.tencent.mm" is installed.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_wxpay));
        assertEquals("微信付款", text(pop, R.id.payselect));

        BCPay.setNextResult(BCPayResult.RESULT_SUCCESS);
        confirmWithPassword(pop);
        waitFor(pop::isFinishing);
        assertEquals("2", row.getString("status"));
        // WeChat alone is recorded as paytype "1" and leaves the balance untouched.
        assertEquals("1", row.getString("paytype"));
        assertEquals(100.0, user.balance, 0.001);
    }

    @Test
    public void aFailedBalancePaymentIsTold() throws Exception {
        State.User user = payer(100);
        PayPopWindowsActivity pop = openPay(order(user, "坚果礼盒", "1", "30.00"));
        failing("Order/balancesubmit");
        confirmWithPassword(pop);
        toast("请检查您的网络状况");
        // After a failed submit the pop-up stays open, so the user can retry.
        assertFalse(pop.isFinishing());
    }

    @Test
    public void paidOrderIsNotPaidAgain() throws Exception {
        State.User user = payer(100);
        // An order already at status 2 makes the pop-up close itself with a notice instead of
        // offering payment.
        JSONObject row = order(user, "坚果礼盒", "2", "30.00");
        PayPopWindowsActivity pop = open(PayPopWindowsActivity.class, new Intent().putExtra("orderid", row.getString("orderid")));
        waitFor(pop::isFinishing);
        assertEquals("该订单无需支付", ShadowToast.getTextOfLatestToast());
    }

    private State.User payer(double balance) {
        State.User user = signIn("13800000020", "secret1");
        user.payPassword = "123456";
        user.balance = balance;
        return user;
    }

    private static PayPopWindowsActivity openPay(JSONObject row) throws Exception {
        PayPopWindowsActivity pop = open(PayPopWindowsActivity.class, new Intent().putExtra("orderid", row.getString("orderid")));
        // The pop-up is only ready once the order data has filled in the total.
        waitFor(() -> !text(pop, R.id.orderprice).isEmpty());
        return pop;
    }

    /** Confirm -> the pay-password pad -> the right password -> its result back to the pop-up. */
    private static void confirmWithPassword(PayPopWindowsActivity pop) throws Exception {
        click(pop.findViewById(R.id.confirm));
        Intent started = nextStarted();
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        PayActivity pad = open(PayActivity.class, started);
        typePassword(pad, "123456");
        waitFor(pad::isFinishing);
        // The pad's result is handed back to the pop-up so the pop-up can go on and submit the
        // payment.
        deliver(pop, started, pad);
        // The pad must have finished with this result code after it accepted the password.
        assertTrue(shadowOf(pad).getResultCode() == 3700449);
    }

    @Test
    public void beforeTheOrderDataTheButtonsDoNothing() throws Exception {
        JSONObject row = order(payer(100), "坚果礼盒", "1", "30.00");
        failing("Order/getpaydata");
        PayPopWindowsActivity pop = open(PayPopWindowsActivity.class, new Intent().putExtra("orderid", row.getString("orderid")));
        // Any toast shows that the failed data request has finished. Until the data arrives,
        // neither button may start anything.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        click(pop.findViewById(R.id.select));
        click(pop.findViewById(R.id.confirm));
        assertNull(shadowOf(pop).getNextStartedActivity());
    }

    @Test
    public void theThirdPartyIsAskedForWholeFen() throws Exception {
        State.User user = payer(0.86);
        // With a balance of 0.86 and a total of 1.15, 0.29 is left for the third party. In
        // doubles, 1.15 minus 0.86 falls just below 0.29, so truncating to fen would give 28 where
        // 29 is expected.
        JSONObject row = order(user, "坚果礼盒", "1", "1.15").put("freight", "0.00");
        PayPopWindowsActivity pop = openPay(row);
        assertEquals("0.29GB", text(pop, R.id.price));
        confirmWithPassword(pop);
        // The amount the third party is asked for is read from the pop-up's private field, in fen.
        assertEquals(29, (int) ReflectionHelpers.getField(pop, "paythirdmoney"));
        waitFor(() -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));

        click(pop.findViewById(R.id.select));
        confirmWithPassword(pop);
        // With the balance switched off, the third party is asked for the full 1.15, which is 115
        // fen.
        assertEquals(115, (int) ReflectionHelpers.getField(pop, "paythirdmoney"));
    }
}
