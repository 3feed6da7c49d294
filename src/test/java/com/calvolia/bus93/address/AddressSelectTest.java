/*
 * Tests address selection on the screens that use it. An order's confirm screen opens the
 * selection screen with the current address id and takes the picked address back from the result.
 * Sending a prize posts the chosen address and closes the screen. The seeded rows follow
 * AddressTest.stored, where isdefault "2" marks the default address, and every test runs with a
 * fresh signed-in user.
 */
package com.calvolia.bus93.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.find.FindConfirmActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing an address: for an order on its confirm screen, and for sending an entity prize. */
public class AddressSelectTest extends AppTest {
    private State.User user;

    @Before
    public void user() {
        // This runs before each test, so every test seeds its rows against its own new user.
        user = signIn("13800000002", "secret1");
    }

    private FindConfirmActivity confirmScreen() {
        // The confirm screen is opened with the id, num and desc extras as string values.
        return open(FindConfirmActivity.class, new Intent().putExtra("id", "106").putExtra("num", "1")
                .putExtra("desc", "白色 M"));
    }

    @Test
    public void choosesAnotherAddressForAnOrder() throws Exception {
        JSONObject home = AddressTest.stored(backend.state, user, "李四", "13700000000", "2");
        JSONObject office = AddressTest.stored(backend.state, user, "王五", "13600000000", "1");
        // The second row gets a different address text, so the confirm screen's address view
        // visibly changes after the pick. The row object is the one kept in the server table, so
        // the server returns this text too.
        office.put("address", "上海市 上海市 浦东新区 世纪大道100号");
        FindConfirmActivity confirm = confirmScreen();
        TextView name = (TextView) confirm.findViewById(R.id.name);
        // The confirm screen loads the default address first, and the test waits until that
        // address's name is shown.
        waitFor(() -> name.getText().toString().equals("李四"));

        click(confirm.findViewById(R.id.now_address));
        Intent intent = nextStarted();
        assertEquals(AddressSelectActivity.class.getName(), intent.getComponent().getClassName());
        // The current address id goes to the selection screen in the "address_id" extra.
        assertEquals(home.getString("id"), intent.getStringExtra("address_id"));
        AddressSelectActivity select = open(AddressSelectActivity.class, intent);
        ListView list = (ListView) select.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The second row is the non-default address.
        click(AddressTest.row(list, 1).findViewById(R.id.confirm));

        assertTrue(select.isFinishing());
        // The selection screen finishes with result code 3700449 rather than RESULT_OK. That same
        // code is handed back to the confirm screen below.
        assertEquals(3700449, shadowOf(select).getResultCode());
        Intent picked = shadowOf(select).getResultIntent();
        assertEquals(office.getString("id"), picked.getStringExtra("id"));
        assertEquals("13600000000", picked.getStringExtra("tel"));
        // The result is delivered by hand, because the two activities were built separately and
        // Robolectric does not route results between them.
        shadowOf(confirm).receiveResult(intent, 3700449, picked);
        assertEquals("王五", name.getText().toString());
        assertEquals("上海市 上海市 浦东新区 世纪大道100号",
                ((TextView) confirm.findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void withoutAnAddressTheConfirmScreenOpensTheAddresses() throws Exception {
        FindConfirmActivity confirm = confirmScreen();
        // With no stored address, the confirm screen starts the address list right away and
        // finishes itself.
        Intent intent = nextStarted();
        assertEquals(AddressActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void sendsAPrizeToAnAddress() throws Exception {
        JSONObject home = AddressTest.stored(backend.state, user, "李四", "13700000000", "2");
        // The prize row starts with status "1" and no addressid. Using it should set the status to
        // "2" and store the chosen address.
        JSONObject prize = new JSONObject().put("id", backend.state.nextId()).put("vid", user.vid)
                .put("luckname", "蓝牙音箱").put("pic", "http://img.example/pic/luck1.png")
                .put("ctime", "2024-05-01 10:00").put("type", "2").put("status", "1");
        backend.state.table("prizes").add(prize);
        AddressUseSelectActivity select = open(AddressUseSelectActivity.class,
                new Intent().putExtra("id", prize.getString("id")));
        ListView list = (ListView) select.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        click(AddressTest.row(list, 0).findViewById(R.id.confirm));

        // The screen finishes only once the server has answered the use request.
        waitFor(select::isFinishing);
        assertEquals("使用成功", ShadowToast.getTextOfLatestToast());
        // A successful use sends a broadcast with the action "grab".
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "grab".equals(sent.getAction())));
        assertEquals("2", prize.getString("status"));
        assertEquals(home.getString("id"), prize.getString("addressid"));
    }
}
