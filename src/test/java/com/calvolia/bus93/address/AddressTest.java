/*
 * Tests the user's address book against the backend's "addresses" table. The list screen opens the
 * edit screen for adding (no "id" extra) or editing (with "id"). After a save, the test delivers
 * the result back by hand, and the list reloads from the server. Default switching, deletion with
 * its confirmation dialog, and the edit form's validation are checked both in the server rows and
 * in freshly built list rows.
 */
package com.calvolia.bus93.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.liveselect.WheelView;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The user's addresses: list, add with the area picker, edit, set default, delete. */
public class AddressTest extends AppTest {
    private State.User user;

    @Before
    public void user() {
        // Every test starts with a newly registered user, so the address table holds only rows the
        // test seeds.
        user = signIn("13800000001", "secret1");
    }

    /** An address the user saved earlier, as the server keeps it. */
    static JSONObject stored(State state, State.User user, String name, String tel, String isdefault) throws Exception {
        // By the convention the tests assert, isdefault "2" marks the default address and "1"
        // marks any other. The province, city, district and detail fields are kept alongside the
        // joined address text.
        JSONObject row = new JSONObject().put("id", state.nextId()).put("vid", user.vid).put("name", name)
                .put("tel", tel).put("province", "北京市").put("city", "北京市").put("district", "海淀区")
                .put("detail", "中关村大街1号").put("address", "北京市 北京市 海淀区 中关村大街1号").put("isdefault", isdefault);
        // The row is added while holding the lock on the State object that the server also works
        // on.
        synchronized (state) {
            state.table("addresses").add(row);
        }
        return row;
    }

    static View row(ListView list, int position) {
        // A new view is built for the position each time. That also makes the adapter bind that
        // row, which the delete test uses deliberately.
        return list.getAdapter().getView(position, null, list);
    }

    private List<JSONObject> rows() {
        // This is the server's own list, so it reflects each request's changes without reloading.
        return backend.state.table("addresses");
    }

    @Test
    public void addsAnAddressWithTheAreaPicker() throws Exception {
        AddressActivity screen = open(AddressActivity.class, new Intent());
        ListView list = (ListView) screen.findViewById(R.id.listView_address);
        click(screen.findViewById(R.id.rlty_add_address));
        Intent add = nextStarted();
        // The add button starts the edit screen without an "id" extra, which is how the edit
        // screen tells adding from editing.
        assertFalse(add.hasExtra("id"));
        AddressEditActivity edit = open(AddressEditActivity.class, add);

        ((EditText) edit.findViewById(R.id.name)).setText("张三");
        ((EditText) edit.findViewById(R.id.tel)).setText("13912345678");
        click(edit.findViewById(R.id.shengshiqu));
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.id_province)).setCurrentItem(2);
        click(picker.findViewById(R.id.confirm_button));
        assertEquals("广东省 广州市 越秀区", ((TextView) edit.findViewById(R.id.tv_shengshiqu)).getText().toString());
        ((EditText) edit.findViewById(R.id.address)).setText("中山五路8号");
        click(edit.findViewById(R.id.save));
        waitFor(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // The first address a user saves is stored as the default, "2".
        JSONObject row = rows().get(0);
        assertEquals("广东省 广州市 越秀区 中山五路8号", row.getString("address"));
        assertEquals("2", row.getString("isdefault"));
        // Delivering RESULT_OK makes the list screen request the addresses again.
        shadowOf(screen).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("张三", text(row(list, 0), R.id.name));
        assertEquals("广东省 广州市 越秀区 中山五路8号", text(row(list, 0), R.id.address));
    }

    @Test
    public void editsAnAddress() throws Exception {
        JSONObject stored = stored(backend.state, user, "李四", "13700000000", "2");
        AddressActivity screen = open(AddressActivity.class, new Intent());
        ListView list = (ListView) screen.findViewById(R.id.listView_address);
        waitFor(() -> list.getAdapter().getCount() == 1);
        click(row(list, 0).findViewById(R.id.edit));
        Intent intent = nextStarted();
        assertEquals(stored.getString("id"), intent.getStringExtra("id"));
        AddressEditActivity edit = open(AddressEditActivity.class, intent);
        EditText tel = (EditText) edit.findViewById(R.id.tel);
        waitFor(() -> tel.getText().length() > 0);
        assertEquals("13700000000", tel.getText().toString());
        assertEquals("北京市 北京市 海淀区", ((TextView) edit.findViewById(R.id.tv_shengshiqu)).getText().toString());
        assertEquals("中关村大街1号", ((EditText) edit.findViewById(R.id.address)).getText().toString());
        // isdefault "2" shows up as the default checkbox being checked.
        assertTrue(((CheckBox) edit.findViewById(R.id.chk_isdefault)).isChecked());

        tel.setText("13711112222");
        click(edit.findViewById(R.id.save));
        waitFor(edit::isFinishing);
        // The edit updates the existing server row in place instead of adding a new one.
        assertEquals("13711112222", stored.getString("tel"));
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor(() -> text(row(list, 0), R.id.tel).equals("13711112222"));
    }

    @Test
    public void setsTheDefaultAndDeletes() throws Exception {
        JSONObject first = stored(backend.state, user, "李四", "13700000000", "2");
        JSONObject second = stored(backend.state, user, "王五", "13600000000", "1");
        AddressActivity screen = open(AddressActivity.class, new Intent());
        ListView list = (ListView) screen.findViewById(R.id.listView_address);
        waitFor(() -> list.getAdapter().getCount() == 2);

        click(row(list, 1).findViewById(R.id.default_address));
        // Making the second address the default sets it to "2" and turns the first address's flag
        // back to "1".
        waitFor(() -> second.getString("isdefault").equals("2"));
        assertEquals("1", first.getString("isdefault"));
        // The row's default button then shows the icon_checked drawable as its background.
        waitFor(() -> shadowOf(row(list, 1).findViewById(R.id.default_address).getBackground())
                .getCreatedFromResId() == R.drawable.icon_checked);

        click(row(list, 1).findViewById(R.id.delete));
        // Delete only asks first; the request is sent when the dialog's confirm button is clicked.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        waitFor(() -> rows().size() == 1);
        // Deleting the default address leaves the remaining address as the default again.
        assertEquals("2", first.getString("isdefault"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("李四", text(row(list, 0), R.id.name));
    }

    @Test
    public void deleteTakesTheTappedAddressThoughAnotherRowIsBoundMeanwhile() throws Exception {
        JSONObject first = stored(backend.state, user, "李四", "13700000000", "2");
        JSONObject second = stored(backend.state, user, "王五", "13600000000", "1");
        AddressActivity screen = open(AddressActivity.class, new Intent());
        ListView list = (ListView) screen.findViewById(R.id.listView_address);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The tapped row is found by its name, so the test does not depend on the order the server
        // returns rows in.
        int tapped = text(row(list, 0), R.id.name).equals("王五") ? 0 : 1;
        click(row(list, tapped).findViewById(R.id.delete));
        // Binding the other row between the tap and the confirm checks that the dialog deletes the
        // row that was tapped, not the row the adapter bound last.
        row(list, 1 - tapped);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        waitFor(() -> rows().size() == 1);
        assertEquals(first.getString("id"), rows().get(0).getString("id"));
        assertFalse(rows().contains(second));
    }

    @Test
    public void refusesAnAddressWithoutNameOrWithABadPhone() throws Exception {
        AddressEditActivity edit = open(AddressEditActivity.class, new Intent());
        ((EditText) edit.findViewById(R.id.tel)).setText("13912345678");
        click(edit.findViewById(R.id.save));
        // An empty name is refused with a toast before any request is sent.
        assertEquals("请填写收货人姓名和手机号码", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.name)).setText("张三");
        ((EditText) edit.findViewById(R.id.tel)).setText("12345");
        ((EditText) edit.findViewById(R.id.address)).setText("中山五路8号");
        click(edit.findViewById(R.id.save));
        waitFor(() -> "请输入正确的手机号码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        // Neither refused save reached the server, so the table stays empty.
        assertTrue(rows().isEmpty());
    }
}
