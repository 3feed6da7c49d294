/*
 * Follows a grab through the grab-luck screens: item page, confirm with an address, pay pop-up,
 * password pad, then a result with a luck code, and checks the server's tables afterwards. Each
 * screen is opened from the intent the one before it started, and results are handed back with
 * deliver from the innermost screen outwards, so each caller reacts as the chain unwinds. Other
 * tests cover a short balance, a missing address, picking another address, the last share that
 * triggers the draw, and failing routes.
 */
package com.calvolia.bus93.grab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calvolia.bus93.address.AddressActivity;
import com.calvolia.bus93.address.AddressSelectActivity;
import com.calvolia.bus93.old.GrabLuckCommodityNowActivity;
import com.calvolia.bus93.old.GrabLuckConfirmActivity;
import com.calvolia.bus93.old.GrabPayResultActivity;
import com.calvolia.bus93.old.GradluckCommodityPopWindow;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Grabbing a share: confirm with the address, pay with the pay password, get a luck code; the draw. */
public class GrabTest extends GrabFixtures {
    @Test
    public void grabsAShareAndGetsALuckCode() throws Exception {
        // A balance of 10 and a price of 1.00 leave 9.0 after one grab, which is checked at the
        // end.
        State.User user = player(10);
        JSONObject home = address(user);
        GrabLuckCommodityNowActivity now = open(GrabLuckCommodityNowActivity.class, new Intent().putExtra("id", "501"));
        waitFor(() -> !text(now, R.id.goodname).isEmpty());
        click(now.findViewById(R.id.confirm));
        Intent toConfirm = nextStarted();
        assertEquals(GrabLuckConfirmActivity.class.getName(), toConfirm.getComponent().getClassName());
        GrabLuckConfirmActivity confirm = open(GrabLuckConfirmActivity.class, toConfirm);
        waitFor(() -> text(confirm, R.id.name).equals("李四"));
        assertEquals("北京市 北京市 海淀区 中关村大街1号", text(confirm, R.id.address));
        assertEquals("1.00", text(confirm, R.id.price_confirm));

        click(confirm.findViewById(R.id.confirm));
        Intent toPop = nextStarted();
        assertEquals("501", toPop.getStringExtra("id"));
        // The pop-up receives the address chosen on the confirm screen, here the default one.
        assertEquals(home.getString("id"), toPop.getStringExtra("addressid"));
        GradluckCommodityPopWindow pop = open(GradluckCommodityPopWindow.class, toPop);
        // The balance is shown with two decimals: 10 becomes 10.00.
        waitFor(() -> text(pop, R.id.balance).equals("10.00"));
        assertEquals("小米移动电源10000mAh", text(pop, R.id.goodname));
        payWithPassword(pop);

        // A successful payment starts the result screen and finishes the pop-up.
        Intent toResult = nextStarted();
        assertEquals(GrabPayResultActivity.class.getName(), toResult.getComponent().getClassName());
        assertTrue(pop.isFinishing());
        // Results go back up the chain, pop-up to confirm and then confirm to the item page; after
        // both, the item page has finished too.
        deliver(confirm, toPop, pop);
        deliver(now, toConfirm, confirm);
        assertTrue(now.isFinishing());
        GrabPayResultActivity result = open(GrabPayResultActivity.class, toResult);
        // 10000001 is the first code handed out for item 501.
        assertEquals("10000001", text(result, R.id.code));
        assertEquals("小米移动电源10000mAh", text(result, R.id.goodname));

        assertEquals(9.0, user.balance, 0.001);
        JSONObject share = backend.state.table("luckentries").get(0);
        assertEquals(home.getString("id"), share.getString("addressid"));
        // One ledger row records the spend as an outgoing -1.00 for this user.
        JSONObject spent = backend.state.table("ledger").get(0);
        assertEquals("out", spent.getString("kind"));
        assertEquals("-1.00", spent.getString("money"));
        assertEquals(user.vid, spent.getString("vid"));
    }

    @Test
    public void aShortBalanceIsRefused() throws Exception {
        State.User user = player(0.5);
        // A balance of 0.5 does not cover the 1.00 price.
        GradluckCommodityPopWindow pop = pop(user, "501");
        payWithPassword(pop);
        // There is no UI change to wait for on a refusal, so settle gives the reply time to come
        // back.
        settle();
        assertFalse(pop.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0.5, user.balance, 0.001);
        assertTrue(backend.state.table("luckentries").isEmpty());
        // Posting the grab directly shows the server's refusal text, while balance and entries
        // stay as they were.
        assertEquals("余额不足", grab(user, "501").getString("errortext"));
    }

    @Test
    public void withoutAnAddressTheConfirmOpensTheAddresses() throws Exception {
        player(10);
        // The user has no address, so the confirm screen opens the address screen and finishes
        // itself, with no wait needed.
        GrabLuckConfirmActivity confirm = open(GrabLuckConfirmActivity.class, new Intent().putExtra("id", "501"));
        Intent started = nextStarted();
        assertEquals(AddressActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void anotherAddressIsChosenForTheGrab() throws Exception {
        State.User user = player(10);
        JSONObject home = address(user);
        // put returns the same JSONObject, so the new name and isdefault 1 reach the row already
        // stored; the confirm screen still shows the first address first.
        JSONObject office = address(user).put("name", "王五").put("isdefault", "1");
        GrabLuckConfirmActivity confirm = open(GrabLuckConfirmActivity.class, new Intent().putExtra("id", "501"));
        waitFor(() -> text(confirm, R.id.name).equals("李四"));
        click(confirm.findViewById(R.id.now_address));
        Intent select = nextStarted();
        assertEquals(AddressSelectActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(home.getString("id"), select.getStringExtra("address_id"));
        AddressSelectActivity addresses = open(AddressSelectActivity.class, select);
        ListView list = (ListView) addresses.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The second row's confirm button picks the office address, and deliver hands that choice
        // back to the confirm screen.
        click(row(list, 1).findViewById(R.id.confirm));
        deliver(confirm, select, addresses);
        assertEquals("王五", text(confirm, R.id.name));

        click(confirm.findViewById(R.id.confirm));
        // The grab started now carries the office address id.
        assertEquals(office.getString("id"), nextStarted().getStringExtra("addressid"));
    }

    @Test
    public void theLastShareDrawsOneOfTheCodes() throws Exception {
        // Item 502 takes two shares: another user takes the first and gets code 10000001, and
        // there is no draw yet.
        State.User first = other("13900000001");
        assertEquals("10000001", grab(first, "502").getString("code"));
        State.User user = player(10);
        assertNull(drawOf("502"));
        payWithPassword(pop(user, "502"));
        // The player's share gets the next code, 10000002, and fills the item, so the server makes
        // the draw.
        assertEquals("10000002", nextStarted().getStringExtra("code"));

        JSONObject draw = drawOf("502");
        // The winning code is drawn at random from the two, so either one is accepted.
        assertTrue(Arrays.asList("10000001", "10000002").contains(draw.getString("code")));
        JSONObject prize = backend.state.table("prizes").get(0);
        assertEquals(draw.getString("vid"), prize.getString("vid"));
        assertEquals("全国通用流量500M", prize.getString("luckname"));
        assertEquals("1", prize.getString("type"));
        assertEquals("1", prize.getString("status"));
        // A third user who comes after the draw gets the refusal text.
        assertEquals("本期已揭晓，请关注下期", grab(other("13900000002"), "502").getString("errortext"));
    }

    @Test
    public void failedRequestsCloseTheDialogAndTellTheUser() throws Exception {
        State.User user = player(10);
        JSONObject home = address(user);
        failing("Mall/getlucksureorder");
        open(GrabLuckConfirmActivity.class, new Intent().putExtra("id", "501"));
        toast("请检查您的网络状况");
        // After the failed confirm request the loading dialog must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        failing("Mall/getluckpay");
        GradluckCommodityPopWindow pop = open(GradluckCommodityPopWindow.class, new Intent().putExtra("id", "501")
                .putExtra("addressid", home.getString("id")));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // With the grab route failing, the pop-up stays open and no entry is written.
        failing("Mall/addluckdata");
        payWithPassword(pop);
        toast("请检查您的网络状况");
        assertFalse(pop.isFinishing());
        assertTrue(backend.state.table("luckentries").isEmpty());
    }

    /**
     * Opens a pay pop-up for the item with a newly added address of the user and returns once the
     * balance text shows that its data has loaded.
     */
    private GradluckCommodityPopWindow pop(State.User user, String id) throws Exception {
        GradluckCommodityPopWindow pop = open(GradluckCommodityPopWindow.class, new Intent().putExtra("id", id)
                .putExtra("addressid", address(user).getString("id")));
        waitFor(() -> !text(pop, R.id.balance).isEmpty());
        return pop;
    }
}
