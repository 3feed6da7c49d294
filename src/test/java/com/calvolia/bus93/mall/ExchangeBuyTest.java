/*
 * Drives the exchange purchase flow end to end against the stubbed backend: the details screen,
 * the attribute pop-up, the confirm page, address selection and finally the stored order row. Each
 * screen is opened by hand from the Intent the previous one started. Results that would normally
 * travel between activities are fed back with receiveResult. Rows are seeded straight into
 * backend.state tables and endpoints are swapped with backend.on or failing, so seeding must come
 * before opening the screen that reads it. Prices follow 39.00 per piece plus one flat freight per
 * order, as traced below.
 */
package com.calvolia.bus93.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.address.AddressActivity;
import com.calvolia.bus93.address.AddressSelectActivity;
import com.calvolia.bus93.exchange.ExchangeConfirmActivity;
import com.calvolia.bus93.exchange.ExchangeDetailsActivity;
import com.calvolia.bus93.exchange.ExchangeSelectPopWindowsActivity;
import com.calvolia.bus93.main.MerchantDetailsActivity;
import com.calvolia.bus93.main.PayPopWindowsActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Buying a goods: choosing its attributes and quantity, the confirm page with couriers and addresses, the order. */
public class ExchangeBuyTest extends AppTest {

    @Test
    public void buysAGoodsWithAChosenCourierAndAddress() throws Exception {
        // signIn returns the user whose vid ties every seeded row and the final order back to this
        // account.
        State.User user = signIn("13800000001", "secret1");
        // Passed "2", this row is the one the confirm page opens on and whose id it hands to the
        // address picker; the row passed "1" is only reached by picking it.
        JSONObject home = address(user, "张三", "北京市 北京市 朝阳区 建国路88号", "2");
        JSONObject far = address(user, "李四", "新疆维吾尔自治区 乌鲁木齐市 天山区 解放南路5号", "1");
        ExchangeDetailsActivity details = open(ExchangeDetailsActivity.class, new Intent().putExtra("id", "501"));
        // The confirm button is only tapped once it shows the buy label, so the click acts on a
        // loaded goods rather than a blank screen.
        waitFor(() -> "立即兑换".equals(text(details, R.id.confirm)));
        click(details.findViewById(R.id.confirm));
        Intent started = nextStarted();
        assertEquals("501", started.getStringExtra("id"));

        ExchangeSelectPopWindowsActivity pop = open(ExchangeSelectPopWindowsActivity.class, started);
        ListView properties = (ListView) pop.findViewById(R.id.list);
        // Two adapter rows means both attribute groups, colour and size, have loaded.
        waitFor(() -> properties.getAdapter() != null && properties.getAdapter().getCount() == 2);
        assertEquals("（库存20件）", text(pop, R.id.stock));
        // Tapping confirm before every attribute is chosen is refused with a toast and starts
        // nothing.
        click(pop.findViewById(R.id.confirm));
        assertEquals("请选择所有属性", ShadowToast.getTextOfLatestToast());
        // Index 1 in each row picks 黑色 and L, which the summary line then shows.
        choose(properties, 0, 1);
        choose(properties, 1, 1);
        assertEquals("已选： 颜色:黑色 , 尺码:L ", text(pop, R.id.property));
        // Two increments from the starting count of 1 give the quantity 3 passed on as "num".
        click(pop.findViewById(R.id.icon_jia));
        click(pop.findViewById(R.id.icon_jia));
        click(pop.findViewById(R.id.confirm));
        started = nextStarted();
        assertEquals(ExchangeConfirmActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("num"));

        ExchangeConfirmActivity confirm = open(ExchangeConfirmActivity.class, started);
        waitFor(() -> confirm.findViewById(R.id.mainView).getVisibility() == View.VISIBLE);
        assertEquals("张三", text(confirm, R.id.name));
        assertEquals("纯棉圆领T恤 男女同款", text(confirm, R.id.goodname));
        assertEquals("3", text(confirm, R.id.buynum));
        // The default courier's freight of 8 is charged once per order: 3 × 39.00 + 8 = 125.00.
        assertEquals("圆通速递 8G币", text(confirm, R.id.mail));
        assertEquals("125.00G币", text(confirm, R.id.prices));

        // The courier: the total follows its freight for all three pieces.
        waitFor(() -> ReflectionHelpers.getField(confirm, "mail3") != null);
        // The dialog is opened only after the private field mail3 is set, polled by reflection
        // above; its btn_alipay then selects 顺丰速运.
        click(confirm.findViewById(R.id.mail));
        Dialog couriers = ShadowDialog.getLatestDialog();
        click(couriers.findViewById(R.id.btn_alipay));
        assertEquals("顺丰速运", text(confirm, R.id.mail));
        // Switching to 顺丰速运 moves the freight to 12: 117.00 + 12 = 129.00.
        assertEquals("129.00G币", text(confirm, R.id.prices));

        // Another address: a remote one costs the courier's remote money more.
        click(confirm.findViewById(R.id.now_address));
        Intent select = nextStarted();
        assertEquals(AddressSelectActivity.class.getName(), select.getComponent().getClassName());
        // The picker receives the id of the address now shown, which is the default row.
        assertEquals(home.getString("id"), select.getStringExtra("address_id"));
        AddressSelectActivity addresses = open(AddressSelectActivity.class, select);
        ListView rows = (ListView) addresses.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // Row 1 is 李四's remote address; tapping its confirm button sets the picker's result.
        click(rows.getAdapter().getView(1, null, rows).findViewById(R.id.confirm));
        // Robolectric does not route a result between activities the test created itself, so the
        // picker's code and Intent are handed to the confirm page by hand.
        shadowOf(confirm).receiveResult(select, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        // The remote address adds 10 to 顺丰速运's freight: 117.00 + 22 = 139.00, and the courier
        // choice survives the address change.
        waitFor(() -> "139.00G币".equals(text(confirm, R.id.prices)));
        assertEquals("李四", text(confirm, R.id.name));
        assertEquals("顺丰速运", text(confirm, R.id.mail));

        // Placing the order writes exactly one orders row and opens the payment pop-up with that
        // row's orderid.
        click(confirm.findViewById(R.id.confirm));
        started = nextStarted();
        assertEquals(PayPopWindowsActivity.class.getName(), started.getComponent().getClassName());
        List<JSONObject> orders = backend.state.table("orders");
        assertEquals(1, orders.size());
        JSONObject order = orders.get(0);
        assertEquals(order.getString("orderid"), started.getStringExtra("orderid"));
        assertEquals(user.vid, order.getString("vid"));
        assertEquals("1", order.getString("status"));
        assertEquals("501", order.getString("goodid"));
        assertEquals("3", order.getString("num"));
        // money holds only the goods, 3 × 39.00, and freight is stored apart, so together they
        // make the 139.00 shown.
        assertEquals("117.00", order.getString("money"));
        assertEquals("22.00", order.getString("freight"));
        // The stored property drops the "已选：" prefix and the trailing space of the summary line.
        assertEquals("颜色:黑色 , 尺码:L", order.getString("property"));
        assertEquals(far.getString("address"), order.getString("address"));
    }

    @Test
    public void withoutAnAddressTheAddressScreenOpens() throws Exception {
        signIn("13800000001", "secret1");
        // With no address row seeded, the confirm page redirects to address entry, shows a toast
        // and finishes itself.
        ExchangeConfirmActivity confirm = open(ExchangeConfirmActivity.class, new Intent().putExtra("id", "501")
                .putExtra("num", "1").putExtra("desc", "已选： 颜色:白色 , 尺码:M "));
        Intent started = nextStarted();
        assertEquals(AddressActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("请先填写收货地址", ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void stockTakenByOtherOrdersIsRefused() throws Exception {
        State.User user = signIn("13800000001", "secret1");
        address(user, "张三", "北京市 北京市 朝阳区 建国路88号", "2");
        // Goods 502 has five in stock, so asking for four fits until other orders take some.
        ExchangeConfirmActivity confirm = open(ExchangeConfirmActivity.class, new Intent().putExtra("id", "502")
                .putExtra("num", "4").putExtra("desc", "已选： 颜色:藏青 , 尺码:XL "));
        waitFor(() -> confirm.findViewById(R.id.mainView).getVisibility() == View.VISIBLE);
        // Meanwhile another buyer orders two of the five.
        backend.state.table("orders").add(new JSONObject().put("id", "900").put("vid", "10099").put("kind", "1")
                .put("goodid", "502").put("num", "2").put("status", "2"));
        // The other order's two leave three, fewer than four, so the order is refused and no row
        // is added.
        click(confirm.findViewById(R.id.confirm));
        waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.state.table("orders").size());

        // With the rest gone too, the goods is sold out.
        backend.state.table("orders").add(new JSONObject().put("id", "901").put("vid", "10099").put("kind", "1")
                .put("goodid", "502").put("num", "3").put("status", "2"));
        // Two plus three taken uses all five, so the attribute pop-up toasts that the goods is
        // sold out and finishes at once.
        ExchangeSelectPopWindowsActivity pop = open(ExchangeSelectPopWindowsActivity.class,
                new Intent().putExtra("id", "502"));
        waitFor(() -> "该商品已兑完".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pop.isFinishing());
    }

    /**
     * Seeds an address row for the user. text must hold at least four space-separated parts
     * (province, city, district, detail) or parts[3] throws; any parts past the fourth are dropped
     * from the split fields, while the full text is kept under "address".
     */
    private JSONObject address(State.User user, String name, String text, String isdefault) throws Exception {
        String[] parts = text.split(" ");
        JSONObject row = new JSONObject().put("id", backend.state.nextId()).put("vid", user.vid).put("name", name)
                .put("tel", "13900000000").put("province", parts[0]).put("city", parts[1]).put("district", parts[2])
                .put("detail", parts[3]).put("address", text).put("isdefault", isdefault);
        backend.state.table("addresses").add(row);
        return row;
    }

    /** Taps a value of an attribute row. */
    private static void choose(ListView properties, int row, int value) throws Exception {
        // getView with a null convertView builds a fresh row for that position instead of reading
        // a laid-out child.
        View view = properties.getAdapter().getView(row, null, properties);
        // value indexes the children of the row's check group, so it must be below the number of
        // values that attribute has.
        click(((ViewGroup) view.findViewById(R.id.check)).getChildAt(value));
    }

    @Test
    public void aDecimalFreightOrAMissingCourierAndFailedLoadsLeaveThePageUsable() throws Exception {
        State.User user = signIn("13800000001", "secret1");
        address(user, "张三", "北京市 北京市 朝阳区 建国路88号", "2");
        // Replaces the courier list with a single courier whose freight has a fraction, 12.50.
        backend.on("Mall/getexpresslist", p -> new JSONObject().put("data", new JSONArray()
                .put(new JSONObject().put("id", "1").put("name", "顺丰速运").put("money", "12.50"))));
        ExchangeConfirmActivity confirm = open(ExchangeConfirmActivity.class, new Intent().putExtra("id", "501")
                .putExtra("num", "2").putExtra("desc", "已选： 颜色:白色 , 尺码:M "));
        // Waits until the private field mail1 is set before opening the courier dialog.
        waitFor(() -> ReflectionHelpers.getField(confirm, "mail1") != null);
        click(confirm.findViewById(R.id.mail));
        Dialog couriers = ShadowDialog.getLatestDialog();
        // This list has no second courier, so btn_wxpay changes nothing and the label keeps the
        // default.
        click(couriers.findViewById(R.id.btn_wxpay));
        assertEquals("圆通速递 8G币", text(confirm, R.id.mail));
        click(couriers.findViewById(R.id.btn_alipay));
        assertEquals("顺丰速运", text(confirm, R.id.mail));
        // 2 × 39.00 + 12.50 = 90.50, so the fraction of the freight is kept rather than dropped.
        assertEquals("90.50G币", text(confirm, R.id.prices));

        // Each failed load below must still dismiss the loading dialog and leave the screen
        // usable.
        failing("Mall/getsureorder");
        open(ExchangeConfirmActivity.class, new Intent().putExtra("id", "501").putExtra("num", "1")
                .putExtra("desc", "已选： 颜色:白色 , 尺码:M "));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("请检查您的网络状况", ShadowToast.getTextOfLatestToast());

        failing("Mall/getgoodattributes");
        open(ExchangeSelectPopWindowsActivity.class, new Intent().putExtra("id", "501"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // The toast is cleared so the network message asserted next can only come from the shop
        // details failure.
        ShadowToast.reset();
        failing("home/getshopdetails");
        open(MerchantDetailsActivity.class, new Intent().putExtra("business_id", "202"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("请检查您的网络状况", ShadowToast.getTextOfLatestToast());
    }
}
