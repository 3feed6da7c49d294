/*
 * Checks MainActivity's find home against ledger and advert data in the stub backend. Income rows
 * are added for the signed-in user and for another user. The home shows today's total, the part
 * from rows with iscps "2", the user's rank, the city, two theme pictures and recommended adverts.
 * Pulling down the mainView scroll view reloads all of these, and tapping a recommended advert
 * starts OutreachActivity. Failing or HTML replies from "Home/homemoney" and "Home/address_adv"
 * must still close the dialog, stop the spinner and empty the list.
 */
package com.calvolia.bus93.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.bus93.Tool.MyDate;
import com.calvolia.bus93.main.ExplainEarnActivity;
import com.calvolia.bus93.main.ExplainUseActivity;
import com.calvolia.bus93.main.MainActivity;
import com.calvolia.stubs.backend.Backend;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The find tab's home: earnings, rank, city, theme pictures and recommended adverts; pulling down reloads. */
public class HomeTest extends FindFixtures {

    @Test
    public void showsEarningsCityThemesAndAdvertsAndReloads() throws Exception {
        State.User user = signIn("13800000101", "secret1");
        State.User other = backend.state.addUser("13800000102", "secret1");
        // Today's total is 0.5 + 8 = 8.50, and the iscps "2" row alone gives 8.00. The other user
        // has 1, so this user ranks first.
        income(user, 0.5, "1");
        income(user, 8, "2");
        income(other, 1, "1");
        MainActivity main = open(MainActivity.class, new Intent());
        TextView today = (TextView) main.findViewById(R.id.tv_todaydata);
        ListView recommend = (ListView) main.findViewById(R.id.listview1);
        waitFor(() -> recommend.getChildCount() == 3);

        assertEquals("8.50G币", today.getText().toString());
        assertEquals("8.00G币", ((TextView) main.findViewById(R.id.tv_cpsdata)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_paimin)).getText().toString());
        assertEquals("北京", ((TextView) main.findViewById(R.id.selectaddress)).getText().toString());
        // With no city chosen, the home shows 北京 and stores it as the city.
        assertEquals("北京", MyDate.getCity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.firstpic).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.secondpic).getVisibility());
        assertEquals("全聚德烤鸭 到店品尝送甜点",
                ((TextView) row(recommend, 0).findViewById(R.id.adv_title)).getText().toString());

        // Raises the other user's income to 10, above this user's 8.5, so the rank becomes 2 after
        // the pull down.
        income(other, 9, "1");
        pull(main.findViewById(R.id.mainView), true);
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_paimin)).getText().toString().equals("2"));

        // The third recommended row is advert 106, which carries iscps "2".
        tap(recommend, 2);
        Intent advert = nextStarted();
        assertEquals(OutreachActivity.class.getName(), advert.getComponent().getClassName());
        assertEquals("106", advert.getStringExtra("id"));
        assertEquals("2", advert.getStringExtra("iscps"));
    }

    @Test
    public void explainPagesOpen() throws Exception {
        signIn("13800000103", "secret1");
        MainActivity main = open(MainActivity.class, new Intent());
        click(main.findViewById(R.id.rlyt_howearn));
        assertEquals(ExplainEarnActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main.findViewById(R.id.rlyt_use));
        assertEquals(ExplainUseActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void failedHomeLoadsEndDialogAndSpinner() throws Exception {
        signIn("13800000104", "secret1");
        failing("Home/homemoney");
        failing("Home/address_adv");
        MainActivity main = open(MainActivity.class, new Intent());
        // Both home loads fail, yet the dialog closes, and a pull must start the spinner and then
        // stop it.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        PullToRefreshScrollView view = (PullToRefreshScrollView) main.findViewById(R.id.mainView);
        pull(view, true);
        assertTrue(refreshing(view));
        waitFor(() -> !refreshing(view));
    }

    @Test
    public void malformedAdvertsReplyEmptiesTheListAndEndsTheDialog() throws Exception {
        signIn("13800000105", "secret1");
        MainActivity main = open(MainActivity.class, new Intent());
        ListView recommend = (ListView) main.findViewById(R.id.listview1);
        waitFor(() -> recommend.getChildCount() == 3);
        backend.on("Home/address_adv", p -> Backend.html("<p>busy</p>"));
        pull(main.findViewById(R.id.mainView), true);
        // An HTML reply empties the recommended list, and opening the home again with that reply
        // must still close its dialog.
        waitFor(() -> recommend.getAdapter().getCount() == 0);
        assertEquals(0, recommend.getCount());
        open(MainActivity.class, new Intent());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** An income row of today in the ledger, as a label on an advert leaves it. */
    private void income(State.User user, double amount, String iscps) throws Exception {
        // Every row is stamped with the current time, so it counts as today's income. The balance
        // is raised by the same amount, so the user's balance and the ledger agree.
        long now = System.currentTimeMillis();
        backend.state.table("ledger").add(new JSONObject().put("id", backend.state.nextId()).put("vid", user.vid)
                .put("type", "income").put("kind", "in").put("amount", amount).put("time", now).put("iscps", iscps));
        user.balance += amount;
    }
}
