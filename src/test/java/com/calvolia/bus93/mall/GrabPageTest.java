/*
 * Follows the mall's grab page from its WebView link to buying chances with the balance. The page
 * URL carries the user's vid, and the served HTML is fetched with Jsoup. A link from it is passed
 * to the WebView client's shouldOverrideUrlLoading, which opens the buy pop-up. The pop-up starts
 * payment, and PayActivity's result is handed back with receiveResult; later runs hand back a
 * fixed result code directly to check a refused and a failed purchase. The user's balance and the
 * luckchances table show that money moved only once.
 */
package com.calvolia.bus93.mall;

import static com.calvolia.bus93.mall.ExchangeDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.Screens;
import com.calvolia.bus93.grab.GradluckBuyPopWindow;
import com.calvolia.bus93.main.MainActivity;
import com.calvolia.bus93.main.PayActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The mall's grab page: its link from the server, the page it serves, and buying chances through its ?share= link. */
public class GrabPageTest extends AppTest {

    @Test
    public void shareLinkBuysChancesFromTheBalance() throws Exception {
        State.User user = signIn("13800000001", "secret1");
        // A balance of 5 and a six-digit pay password are set straight on the user.
        user.balance = 5;
        user.payPassword = "123456";
        MainActivity main = (MainActivity) Screens.launch();
        click(main.findViewById(R.id.square));
        click(main.findViewById(R.id.grab));
        WebView page = (WebView) main.findViewById(R.id.webView);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("http://h5.example/luck/index.html?vid=" + user.vid, shadowOf(page).getLastLoadedUrl());
        // Jsoup fetches the loaded URL so the HTML behind the link can be checked.
        Document served = Jsoup.connect(shadowOf(page).getLastLoadedUrl()).get();
        assertEquals(3, served.select("li").size());
        assertEquals("便携蓝牙音箱 2.00G币", served.select("li").get(2).text());
        // The WebView client must claim the third item's link by returning true, and it starts the
        // buy pop-up.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                served.select("li a").get(2).attr("href")));
        Intent started = nextStarted();
        assertEquals(GradluckBuyPopWindow.class.getName(), started.getComponent().getClassName());

        GradluckBuyPopWindow pop = open(GradluckBuyPopWindow.class, started);
        waitFor(() -> "5.00".equals(text(pop, R.id.balance)));
        // From a start of 1, three increments and one decrement give 3 chances at 1.00 each, 3.00.
        click(pop.findViewById(R.id.icon_jia));
        click(pop.findViewById(R.id.icon_jia));
        click(pop.findViewById(R.id.icon_jia));
        click(pop.findViewById(R.id.icon_jian));
        assertEquals("3", text(pop, R.id.buynum));
        assertEquals("3.00G币", text(pop, R.id.price));
        click(pop.findViewById(R.id.confirm));
        Intent pay = nextStarted();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        PayActivity pad = open(PayActivity.class, pay);
        ((EditText) pad.findViewById(R.id.pwd)).setText("123456");
        // Typing the full password is enough, and the pad finishes without a confirm tap.
        waitFor(pad::isFinishing);
        shadowOf(pop).receiveResult(pay, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pop.isFinishing());
        // 5.00 − 3.00 leaves 2.00, and one luckchances row holds the 3.
        assertEquals(2.0, user.balance, 0.001);
        JSONObject bought = backend.state.table("luckchances").get(0);
        assertEquals(user.vid, bought.getString("vid"));
        assertEquals("3", bought.getString("num"));

        // Three more are more than the balance left: refused, nothing taken.
        GradluckBuyPopWindow again = open(GradluckBuyPopWindow.class, new Intent());
        // Opened with an empty Intent, the pop-up still loads the balance, now 2.00.
        waitFor(() -> "2.00".equals(text(again, R.id.balance)));
        click(again.findViewById(R.id.icon_jia));
        click(again.findViewById(R.id.icon_jia));
        // 1 + 2 = 3 chances cost 3.00, more than the 2.00 left.
        click(again.findViewById(R.id.confirm));
        // The test hands back a fixed result code with no data in place of the pay screen's
        // result.
        shadowOf(again).receiveResult(nextStarted(), 3700449, null);
        waitFor(() -> "购买失败".equals(ShadowToast.getTextOfLatestToast()));
        // Both the balance and the rows are unchanged after the refusal.
        assertEquals(2.0, user.balance, 0.001);
        assertEquals(1, backend.state.table("luckchances").size());

        // A paid purchase whose record fails is told, not left silent.
        failing("Mall/addluckpaydata");
        // The same result is delivered again while the record call fails, and the network toast
        // must follow.
        click(again.findViewById(R.id.confirm));
        shadowOf(again).receiveResult(nextStarted(), 3700449, null);
        toast("请检查您的网络状况");
    }
}
