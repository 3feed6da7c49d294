/*
 * Drives the bank card screens against the in-memory backend: the card list, adding a card, the
 * small-amount check, editing a refused card and deleting a card. Each test seeds rows into the
 * backend's bankcards table through card(), then opens a screen and waits for its asynchronous
 * loads. After that it asserts on the rendered rows, the toasts and the same JSONObject rows,
 * which the backend changes in place. Status values move from "1" (pending) to "3" (awaiting the
 * small amount) to "4" (verified), or to "2" (refused).
 */
package com.calvolia.bus93.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.Tool.MyDate;
import com.calvolia.bus93.main.PayActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Bank cards: add, the review and the small-amount check, editing a refused card, deleting. */
public class BankCardTest extends AppTest {
    /**
     * Card number typed when adding and used as the default banknum of seeded cards; the add test
     * expects a bank name and a masked last four derived from it.
     */
    private static final String ICBC = "622202000012345671";
    /**
     * Set before every test, and its vid stamps each seeded card so the list shows it to this
     * user.
     */
    private State.User user;

    @Before
    public void user() {
        user = signIn("13800000003", "secret1");
        MyDate.setIsauth("1"); // as Person/index leaves it for a user without real-name verification
    }

    /**
     * Adds the row straight to the backend table and returns that same object, so later assertions
     * on it see what the screens changed (status, reject, banknum). Only status "2" gets a reject
     * reason; num is the attempts left and money the amount the check expects.
     */
    private JSONObject card(String status, String num, String money) throws Exception {
        JSONObject card = new JSONObject().put("id", backend.state.nextId()).put("vid", user.vid).put("banknum", ICBC)
                .put("truename", "张三").put("bankname", "中国工商银行").put("bankclass", "1").put("banktype", "储蓄卡")
                .put("status", status).put("reject", status.equals("2") ? "持卡人姓名不符" : "").put("num", num)
                .put("money", money);
        cards().add(card);
        return card;
    }

    private List<JSONObject> cards() {
        return backend.state.table("bankcards");
    }

    /**
     * Waiting for a non-null adapter with exactly count rows means openList(0) only returns once
     * the load has finished, not before the adapter is set.
     */
    private BudingBankcardAvtivity openList(int count) throws Exception {
        BudingBankcardAvtivity screen = open(BudingBankcardAvtivity.class, new Intent());
        ListView list = list(screen);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return screen;
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.listView);
    }

    private static View row(Activity screen, int position) {
        // Builds a fresh row from the adapter with no view to reuse, so its text reflects the
        // current data whether or not the list has laid it out.
        return list(screen).getAdapter().getView(position, null, list(screen));
    }

    private static Intent tap(Activity screen, int position) throws Exception {
        // The position doubles as the item id; the intent returned is the one the click started.
        list(screen).performItemClick(row(screen, position), position, position);
        return nextStarted();
    }

    @Test
    public void addsACardThatShowsPending() throws Exception {
        BudingBankcardAvtivity screen = openList(0);
        click(screen.findViewById(R.id.add));
        Intent add = nextStarted();
        BudingBankcardInputActivity input = open(BudingBankcardInputActivity.class, add);
        ((EditText) input.findViewById(R.id.truename)).setText("张三");
        ((EditText) input.findViewById(R.id.banknum)).setText(ICBC);
        click(input.findViewById(R.id.confirm));
        waitFor(input::isFinishing);
        assertEquals("成功添加，请填写验证信息", ShadowToast.getTextOfLatestToast());
        // A new card is stored as pending ("1"), and the bank name is filled in from the number.
        assertEquals("1", cards().get(0).getString("status"));
        assertEquals("中国工商银行", cards().get(0).getString("bankname"));

        // Even a cancelled result from the add screen makes the list reload, which is how the new
        // card appears.
        shadowOf(screen).receiveResult(add, Activity.RESULT_CANCELED, null);
        waitFor(() -> list(screen).getAdapter().getCount() == 1);
        assertEquals("审核中", text(row(screen, 0), R.id.reject));
        // Only the last four digits are shown, behind masked groups.
        assertEquals("**** **** **** 5671", text(row(screen, 0), R.id.banknum));
    }

    @Test
    public void theNextListReviewsPendingCards() throws Exception {
        card("1", "3", "");
        card("1", "3", "").put("banknum", "622202000012345678");
        BudingBankcardAvtivity first = openList(2);
        // On the first load both cards still show as pending.
        assertEquals("审核中", text(row(first, 1), R.id.reject));

        // By the second load the backend has reviewed them. The default number moves to "3" with a
        // random amount of the form 0.dd and a prompt to tap. The other number fails the number
        // check, goes to "2" and shows that reason.
        BudingBankcardAvtivity again = openList(2);
        assertEquals("单击填写随机金额", text(row(again, 0), R.id.reject));
        assertEquals("3", cards().get(0).getString("status"));
        assertTrue(cards().get(0).getString("money").matches("0\\.\\d\\d"));
        assertEquals("卡号校验未通过，请核对后重新提交", text(row(again, 1), R.id.reject));
        assertEquals("2", cards().get(1).getString("status"));
    }

    @Test
    public void verifiesACardWithTheSmallAmount() throws Exception {
        JSONObject card = card("3", "3", "0.37");
        Intent intent = tap(openList(1), 0);
        assertEquals(card.getString("id"), intent.getStringExtra("id"));
        BankConfirmPopWindow check = open(BankConfirmPopWindow.class, intent);
        TextView num = (TextView) check.findViewById(R.id.num);
        // The check screen loads the attempts left before any input; this card starts with 3.
        waitFor(() -> num.getText().toString().equals("您还有3次验证输入机会"));
        EditText money = (EditText) check.findViewById(R.id.money);

        // A wrong amount costs one attempt, shown in both the label and the toast: 3 becomes 2.
        money.setText("0.12");
        click(check.findViewById(R.id.confirm));
        waitFor(() -> num.getText().toString().equals("您还有2次验证输入机会"));
        assertEquals("金额不正确，您还有2次机会", ShadowToast.getTextOfLatestToast());

        money.setText("0.37");
        click(check.findViewById(R.id.confirm));
        waitFor(check::isFinishing);
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        // The right amount marks the card verified ("4") and closes the screen.
        assertEquals("4", card.getString("status"));
    }

    @Test
    public void theLastWrongAmountRefusesTheCard() throws Exception {
        // With one attempt left, a single wrong amount refuses the card, sets a reject reason and
        // closes the check.
        JSONObject card = card("3", "1", "0.37");
        BankConfirmPopWindow check = open(BankConfirmPopWindow.class, new Intent().putExtra("id", card.getString("id")));
        ((EditText) check.findViewById(R.id.money)).setText("0.73");
        click(check.findViewById(R.id.confirm));
        waitFor(check::isFinishing);
        assertEquals("验证超过次数", ShadowToast.getTextOfLatestToast());
        assertEquals("2", card.getString("status"));
        assertEquals("随机金额验证失败，请重新提交", card.getString("reject"));
    }

    @Test
    public void editsTheSecondOfTwoRefusedCards() throws Exception {
        JSONObject first = card("2", "3", "");
        JSONObject card = card("2", "3", "").put("banknum", "622202000012345689");
        // Snapshot of the other refused card, used to prove that the edit touches only the tapped
        // one.
        String before = first.toString();
        BudingBankcardAvtivity screen = openList(2);
        assertEquals("持卡人姓名不符", text(row(screen, 1), R.id.reject));
        BankcardEditActivity edit = open(BankcardEditActivity.class, tap(screen, 1));
        EditText banknum = (EditText) edit.findViewById(R.id.banknum);
        // The edit screen prefills from the tapped card, so seeing the second card's number shows
        // that the right row was loaded.
        waitFor(() -> banknum.getText().toString().equals("622202000012345689"));

        ((EditText) edit.findViewById(R.id.truename)).setText("张三");
        banknum.setText("621700000012345670");
        click(edit.findViewById(R.id.confirm));
        waitFor(edit::isFinishing);
        // Resubmitting returns the card to pending, derives the bank name again from the new
        // number and clears the reject reason.
        assertEquals("1", card.getString("status"));
        assertEquals("中国建设银行", card.getString("bankname"));
        assertEquals("", card.getString("reject"));
        assertEquals("621700000012345670", card.getString("banknum"));
        assertEquals(before, first.toString());
    }

    @Test
    public void deletesACardAfterThePayPassword() throws Exception {
        card("4", "3", "0.37");
        BudingBankcardAvtivity screen = openList(1);
        // Tapping a verified card opens a confirm dialog, and only after confirming is the pay
        // password screen started.
        list(screen).performItemClick(row(screen, 0), 0, 0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        Intent pay = nextStarted();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());

        // The card is deleted only when this result code comes back from PayActivity; afterwards
        // the backend table and the list are both empty.
        shadowOf(screen).receiveResult(pay, 3700449, null);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cards().isEmpty());
        waitFor(() -> list(screen).getAdapter().getCount() == 0);
    }

    @Test
    public void refusesADuplicateOrAnUnsupportedCard() throws Exception {
        // This verified card already holds the default number, so adding it again is refused as a
        // duplicate.
        card("4", "3", "0.37");
        BudingBankcardInputActivity input = open(BudingBankcardInputActivity.class, new Intent());
        EditText banknum = (EditText) input.findViewById(R.id.banknum);
        ((EditText) input.findViewById(R.id.truename)).setText("张三");
        banknum.setText(ICBC);
        click(input.findViewById(R.id.confirm));
        waitFor(() -> "该银行卡已绑定".equals(ShadowToast.getTextOfLatestToast()));

        // A number whose bank is not supported is refused too, and neither attempt adds a row.
        banknum.setText("6200000000000000");
        click(input.findViewById(R.id.confirm));
        waitFor(() -> "暂不支持该银行的银行卡".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, cards().size());
    }

    @Test
    public void aFailedReloadTellsTheListItWasCleared() throws Exception {
        card("4", "3", "0.37");
        BudingBankcardAvtivity screen = openList(1);
        click(screen.findViewById(R.id.add));
        Intent add = nextStarted();
        failing("Person/getbanklist");
        shadowOf(screen).receiveResult(add, Activity.RESULT_CANCELED, null);
        // ListView keeps its own count and changes it only when the adapter notifies. The second
        // assertion therefore shows that the cleared data was announced to the list, not just
        // emptied.
        assertEquals(0, list(screen).getAdapter().getCount());
        assertEquals(0, list(screen).getCount());
    }

    /**
     * Returns false while no dialog has appeared yet, so waiting on it needs a dialog to have
     * opened and then closed.
     */
    private static boolean dialogClosed() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && !dialog.isShowing();
    }

    @Test
    public void failedRequestsCloseTheLoadingDialogAndAreTold() throws Exception {
        JSONObject card = card("3", "3", "0.37");
        failing("Person/getbanklist");
        open(BudingBankcardAvtivity.class, new Intent());
        waitFor(BankCardTest::dialogClosed);

        // Both the attempts lookup and the verification fail, so the dialog must close after each
        // one.
        failing("Person/getmoneynum");
        failing("Person/veriftymoney");
        BankConfirmPopWindow check = open(BankConfirmPopWindow.class, new Intent().putExtra("id", card.getString("id")));
        waitFor(BankCardTest::dialogClosed);
        ((EditText) check.findViewById(R.id.money)).setText("0.37");
        click(check.findViewById(R.id.confirm));
        waitFor(BankCardTest::dialogClosed);
        toast("请检查您的网络状况");
        // A failed verification leaves the card's status unchanged.
        assertEquals("3", card.getString("status"));

        // Clears the earlier network toast so the next check can only pass on a new one.
        ShadowToast.reset();
        failing("person/addbankinfo");
        BudingBankcardInputActivity input = open(BudingBankcardInputActivity.class, new Intent());
        ((EditText) input.findViewById(R.id.truename)).setText("张三");
        ((EditText) input.findViewById(R.id.banknum)).setText(ICBC);
        click(input.findViewById(R.id.confirm));
        waitFor(BankCardTest::dialogClosed);
        toast("请检查您的网络状况");
        // The failed add leaves only the seeded card.
        assertEquals(1, cards().size());
    }
}
