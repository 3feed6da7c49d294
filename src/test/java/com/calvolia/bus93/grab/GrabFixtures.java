/*
 * Base for the grab-luck tests. It writes users, balances and addresses straight into the stub
 * server's state, posts grabs over HTTP as the pay pop-up does, and wraps the repeated UI steps of
 * paying with a password and waiting for list rows. Tests call player(...) first, so the signed-in
 * user has the pay password that payWithPassword types. Writes to the state take effect without
 * any request, while grab(...) goes through the server's own route so that its checks and side
 * effects apply.
 */
package com.calvolia.bus93.grab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.main.PayActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Users, addresses and grabs on the server as the grab-luck tests need them, and the moves they share. */
public abstract class GrabFixtures extends AppTest {
    /** The signed-in user, with a pay password and a balance. */
    protected State.User player(double balance) {
        State.User user = signIn("13800000031", "secret1");
        // This must match the password that payWithPassword types into the pad.
        user.payPassword = "123456";
        user.balance = balance;
        return user;
    }

    /** Another user of the server. */
    protected State.User other(String phone) {
        State.User user = backend.state.addUser(phone, "secret1");
        // Other users get a balance of 10, enough for the grabs at 1.00 that the tests make for
        // them.
        user.balance = 10;
        return user;
    }

    /** The user's default address (stubs/backend/TABLES.md "addresses"). */
    protected JSONObject address(State.User user) throws Exception {
        // isdefault 2 marks this row as the default address; GrabTest sets 1 on a second row to
        // keep that one from being the default.
        JSONObject row = new JSONObject().put("id", backend.state.nextId()).put("vid", user.vid)
                .put("name", "李四").put("tel", "13700000000").put("province", "北京市").put("city", "北京市")
                .put("district", "海淀区").put("detail", "中关村大街1号")
                .put("address", "北京市 北京市 海淀区 中关村大街1号").put("isdefault", "2");
        backend.state.table("addresses").add(row);
        return row;
    }

    /** A grab made on the server as the pay pop-up makes it (Mall/addluckdata): the answer. */
    protected static JSONObject grab(State.User user, String luckid) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://api.example/index.php/Mall/addluckdata")
                .openConnection();
        // setDoOutput(true) plus writing a body makes HttpURLConnection send a POST. addressid is
        // left empty, so these grabs carry no address.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("vid=" + user.vid + "&id=" + luckid + "&addressid=").getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one token. No response code
            // is checked; an error status makes getInputStream throw an IOException.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** The item's draw on the server, or null. */
    protected JSONObject drawOf(String luckid) throws Exception {
        // Returns the first draw row with a matching luckid; null means the item has not been
        // drawn yet.
        for (JSONObject row : backend.state.table("luckdraws")) {
            if (row.getString("luckid").equals(luckid)) {
                return row;
            }
        }
        return null;
    }

    /** Confirm on a pay pop-up -> the pay-password pad -> the right password -> its result back to the pop-up. */
    protected static void payWithPassword(Activity pop) throws Exception {
        click(pop.findViewById(R.id.confirm));
        Intent started = nextStarted();
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        PayActivity pad = open(PayActivity.class, started);
        ((EditText) pad.findViewById(R.id.pwd)).setText("123456");
        // The pad finishes itself once the password is typed; deliver then passes its result back
        // to the pop-up under the intent that started the pad.
        waitFor(pad::isFinishing);
        deliver(pop, started, pad);
    }

    /** Lets the app and the server answer whatever is under way. */
    protected static void settle() throws Exception {
        // 50 rounds of idling the main looper and sleeping 20 ms give about a second for
        // background replies and their callbacks; nothing is asserted, so callers check the
        // outcome themselves.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The list of a pull-to-refresh view once it has the number of rows. */
    protected static ListView rows(Activity screen, int id, int count) throws Exception {
        ListView list = ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
        // Waits for the exact count, so a list that settles at another number makes waitFor time
        // out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    protected static View row(ListView list, int position) {
        // Builds a fresh view for the position with no view to reuse, whether or not the list has
        // laid that row out.
        return list.getAdapter().getView(position, null, list);
    }
}
