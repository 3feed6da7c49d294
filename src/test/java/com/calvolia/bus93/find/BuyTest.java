/*
 * Drives the purchase of advert 106 through four screens against the stub backend. The advert page
 * starts the property popup. The popup's confirm starts FindConfirmActivity with the quantity and
 * a summary of the choices, and the confirm screen starts the pay popup once an order row exists.
 * Each screen is opened by hand from the Intent the previous one started, so extras such as "num"
 * and "desc" are checked at every hand-off. Other tests cover the popup's stock limits, a user
 * without an address, failing loads and goods edited to have many sizes and no stock.
 */
package com.calvolia.bus93.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.bus93.address.AddressActivity;
import com.calvolia.bus93.address.AddressSelectActivity;
import com.calvolia.bus93.main.MerchantDetailsActivity;
import com.calvolia.bus93.main.PayPopWindowsActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying an advert's goods: choose every property and a quantity, confirm with an address, the order exists. */
public class BuyTest extends FindFixtures {

    @Test
    public void choicesAndConfirmMakeAnOrder() throws Exception {
        State.User user = signIn("13800000181", "secret1");
        // Two addresses are seeded. The first is the default ("2" in isdefault), so the confirm
        // screen shows it first; the second is the one picked later and must end up on the order.
        address(user, "张三", "13800000181", "建国路1号", true);
        JSONObject other = address(user, "李四", "13900000181", "望京街9号", false);
        OutreachActivity advert = open(OutreachActivity.class, new Intent().putExtra("id", "106").putExtra("iscps", "2"));
        // The buy area becomes visible only after the advert's detail arrives, so the price is
        // read only after that.
        waitFor(() -> advert.findViewById(R.id.buy).getVisibility() == View.VISIBLE);
        assertEquals("120G币", text(advert, R.id.present_price));
        click(advert.findViewById(R.id.Btn_buy));
        Intent popupIntent = nextStarted();
        assertEquals("106", popupIntent.getStringExtra("id"));
        FindSelectPopWindowsActivity popup = open(FindSelectPopWindowsActivity.class, popupIntent);
        ListView properties = (ListView) popup.findViewById(R.id.list);
        waitFor(() -> properties.getChildCount() == 2);
        // Only the first of the two property rows is chosen, so confirming must be refused with a
        // toast and must start no screen.
        choose(properties, 0, "黑色");
        click(popup.findViewById(R.id.confirm));
        assertEquals("请选择所有属性", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(popup).peekNextStartedActivity());
        choose(properties, 1, "L");
        assertEquals("已选：颜色黑色尺码L", text(popup, R.id.property));
        // The quantity starts at 1; one tap on the plus icon makes it 2, which the confirm Intent
        // carries as the string "2".
        click(popup.findViewById(R.id.icon_jia));
        click(popup.findViewById(R.id.confirm));
        Intent confirmIntent = nextStarted();
        assertEquals("2", confirmIntent.getStringExtra("num"));
        assertEquals("已选：颜色黑色尺码L", confirmIntent.getStringExtra("desc"));

        FindConfirmActivity confirm = open(FindConfirmActivity.class, confirmIntent);
        waitFor(() -> confirm.findViewById(R.id.mainView).getVisibility() == View.VISIBLE);
        assertEquals("张三", text(confirm, R.id.name));
        // Worked price: 120 per item times a quantity of 2 gives 240.0 on the confirm screen and
        // "240.00" as the order's money.
        assertEquals("240.0G币", text(confirm, R.id.prices));
        click(confirm.findViewById(R.id.shop));
        // The merchant's name arrives asynchronously, so the phone number is checked only once the
        // name shows.
        MerchantDetailsActivity shop = (MerchantDetailsActivity) openNext();
        waitFor(() -> text(shop, R.id.name).equals("优衣良品服饰旗舰店"));
        assertEquals("01085998888", text(shop, R.id.mobile));

        click(confirm.findViewById(R.id.now_address));
        Intent select = nextStarted();
        assertEquals(AddressSelectActivity.class.getName(), select.getComponent().getClassName());
        AddressSelectActivity addresses = open(AddressSelectActivity.class, select);
        ListView rows = (ListView) addresses.findViewById(R.id.listView);
        waitFor(() -> rows.getChildCount() == 2);
        // Clicks the confirm button of the row named 李四, whichever position that row has.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString().equals("李四")) {
                click(rows.getChildAt(i).findViewById(R.id.confirm));
            }
        }
        // The address screen was opened apart from the confirm screen, so its result code and
        // Intent are handed back by hand; without this the confirm screen would keep 张三.
        shadowOf(confirm).receiveResult(select, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("李四", text(confirm, R.id.name));

        // Confirming creates the order in the backend before the pay popup starts, so the first
        // orders row can be matched against the orderid extra.
        click(confirm.findViewById(R.id.confirm));
        Intent pay = nextStarted();
        assertEquals(PayPopWindowsActivity.class.getName(), pay.getComponent().getClassName());
        JSONObject order = backend.state.table("orders").get(0);
        assertEquals(order.getString("orderid"), pay.getStringExtra("orderid"));
        assertEquals(user.vid, order.getString("vid"));
        assertEquals("2", order.getString("num"));
        assertEquals("240.00", order.getString("money"));
        assertEquals("1", order.getString("status"));
        assertEquals("已选：颜色黑色尺码L", order.getString("property"));
        // The order takes the full address text of the picked address, not the default one.
        assertEquals(other.getString("address"), order.getString("address"));
    }

    @Test
    public void quantityStaysWithinStock() throws Exception {
        signIn("13800000182", "secret1");
        FindSelectPopWindowsActivity popup = open(FindSelectPopWindowsActivity.class, new Intent().putExtra("id", "106"));
        waitFor(() -> text(popup, R.id.stock).equals("（库存5件）"));
        // At quantity 1 the minus icon is refused with a toast.
        click(popup.findViewById(R.id.icon_jian));
        assertEquals("购买数量不得小于1", ShadowToast.getTextOfLatestToast());
        // Five taps from 1 reach 2, 3, 4 and 5. The fifth tap is refused because stock is 5, so
        // the count stays 5 and the latest toast is the stock warning.
        for (int i = 0; i < 5; i++) {
            click(popup.findViewById(R.id.icon_jia));
        }
        assertEquals("5", text(popup, R.id.buynum));
        assertEquals("购买数量不得大于库存量", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAddressAsksForOne() throws Exception {
        signIn("13800000183", "secret1");
        // No address has been added for this user, so the confirm screen sends them to
        // AddressActivity with a toast and finishes itself.
        FindConfirmActivity confirm = open(FindConfirmActivity.class, new Intent().putExtra("id", "106")
                .putExtra("num", "1").putExtra("desc", "已选：颜色白色尺码M"));
        Intent started = nextStarted();
        assertEquals(AddressActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("请先填写收货地址", ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void failedLoadsEndTheDialogs() throws Exception {
        signIn("13800000184", "secret1");
        // Both the attribute load and the order-summary load fail, and each screen must still
        // dismiss its progress dialog.
        failing("Advert/getgoodattributes");
        failing("Advert/getsureorder");
        open(FindSelectPopWindowsActivity.class, new Intent().putExtra("id", "106"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Cleared between screens so that the network warning checked below comes from the confirm
        // screen.
        ShadowToast.reset();
        open(FindConfirmActivity.class, new Intent().putExtra("id", "106").putExtra("num", "1")
                .putExtra("desc", "已选：颜色白色尺码M"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        toast("请检查您的网络状况");
    }

    @Test
    public void manySizesAndNoStock() throws Exception {
        State.User user = signIn("13800000185", "secret1");
        address(user, "张三", "13800000185", "建国路1号", true);
        JSONObject goods = null;
        // Finds advert 106 in the stub catalogue. If it were absent, goods would stay null and the
        // put below would throw.
        for (int i = 0; i < backend.catalogue.getJSONArray("adverts").length(); i++) {
            if (backend.catalogue.getJSONArray("adverts").getJSONObject(i).getString("id").equals("106")) {
                goods = backend.catalogue.getJSONArray("adverts").getJSONObject(i).getJSONObject("goods");
            }
        }
        JSONArray sizes = new JSONArray();
        // Builds twelve sizes, "30" through "41", to replace the size property's values.
        for (int size = 30; size <= 41; size++) {
            sizes.put(String.valueOf(size));
        }
        // The stock is set to "0" and the second property's shuxing values are replaced before the
        // popup opens, so the popup loads the edited goods.
        goods.put("stock", "0").getJSONArray("property").getJSONObject(1).put("shuxing", sizes);
        FindSelectPopWindowsActivity popup = open(FindSelectPopWindowsActivity.class, new Intent().putExtra("id", "106"));
        waitFor(() -> text(popup, R.id.stock).equals("（库存0件）"));
        ListView properties = (ListView) popup.findViewById(R.id.list);
        waitFor(() -> properties.getChildCount() == 2);
        // Only the size is chosen, the last of the twelve values, so the summary lists 尺码41 alone.
        choose(properties, 1, "41");
        assertEquals("已选：尺码41", text(popup, R.id.property));
        // With stock 0 the quantity cannot rise above its starting value of 1.
        click(popup.findViewById(R.id.icon_jia));
        assertEquals("1", text(popup, R.id.buynum));
        assertEquals("购买数量不得大于库存量", ShadowToast.getTextOfLatestToast());

        FindConfirmActivity confirm = open(FindConfirmActivity.class, new Intent().putExtra("id", "106")
                .putExtra("num", "1").putExtra("desc", "已选：颜色白色尺码41"));
        waitFor(() -> confirm.findViewById(R.id.mainView).getVisibility() == View.VISIBLE);
        // Cleared so that the warning checked next comes from the confirm screen's own plus icon,
        // not from the popup's.
        ShadowToast.reset();
        click(confirm.findViewById(R.id.icon_jia));
        assertEquals("1", text(confirm, R.id.num));
        assertEquals("购买数量不得大于库存量", ShadowToast.getTextOfLatestToast());
    }

    /** Picks a value of a property row in the popup. */
    private static void choose(ListView properties, int position, String value) throws Exception {
        // Clicks every chip in the row's check group whose text equals the value. If none matches,
        // nothing is clicked and no error is raised.
        ViewGroup values = (ViewGroup) row(properties, position).findViewById(R.id.check);
        for (int i = 0; i < values.getChildCount(); i++) {
            if (((TextView) values.getChildAt(i)).getText().toString().equals(value)) {
                values.getChildAt(i).performClick();
            }
        }
    }
}
