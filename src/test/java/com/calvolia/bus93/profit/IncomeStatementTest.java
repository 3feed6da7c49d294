/*
 * Tests the income statement screen, which has an income list and an expenditure list fed from the
 * ledger table through the WalletFixtures helpers. The income list pages ten rows at a time,
 * newest first, and toasts when no rows are left. Tapping a row starts a theme, advert or goods
 * screen, chosen by the row's fields. Other tests cover a user without rows, failing loads that
 * must hide the pull indicators, a malformed answer that must empty both lists, and rows lacking
 * flags that fall back to "0".
 */
package com.calvolia.bus93.profit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calvolia.bus93.exchange.ExchangeDetailsActivity;
import com.calvolia.bus93.find.OutreachActivity;
import com.calvolia.bus93.special.SpecialContextActivity;
import com.calvolia.stubs.backend.Backend;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The income statement: earned and spent entries from the ledger, newest first, a page at a time. */
public class IncomeStatementTest extends WalletFixtures {

    @Test
    public void listsEarningsAndSpendingPagesAndOpensRows() throws Exception {
        State.User user = signIn("13800000041", "secret1");
        // Eleven adverts plus one theme entry make twelve income rows, so the first page holds ten
        // and a pull at the end adds the last two. The other user's row must not appear.
        for (int i = 1; i <= 11; i++) {
            income(user, "广告" + i, 0.5, "1", "a" + i, "2", "0");
        }
        income(user, "春季专题", 1, "2", "t1", "1", "1");
        income(backend.state.addUser("13800000042", "secret1"), "别人的收益", 3, "1", "a9", "1", "0");
        spending(user, "保温杯", "-12.00", "1", "g7", "0");
        spending(user, "海底捞代金券", "-50.00", "2", "a5", "2");
        IncomeStatementActivity screen = open(IncomeStatementActivity.class, new Intent());

        ListView income = list(screen, R.id.income_listview);
        waitFor(() -> rows(income) == 10);
        // Newest first: the theme row, added last, is row 0, then 广告11 down to 广告3 at row 9. 广告2
        // and 广告1 land on the second page, with 广告1 at row 11.
        assertEquals("春季专题", text(row(income, 0), R.id.tv_title));
        // income builds the text as "+" + amount + "G币", and the double 1 prints as 1.0.
        assertEquals("+1.0G币", text(row(income, 0), R.id.tv_profits));
        assertEquals("广告3", text(row(income, 9), R.id.tv_title));
        pull(screen.findViewById(R.id.income_listview), false);
        waitFor(() -> rows(income) == 12);
        assertEquals("广告1", text(row(income, 11), R.id.tv_title));
        pull(screen.findViewById(R.id.income_listview), false);
        // A third pull finds no further rows, so the count stays at twelve and a toast reports it.
        waitFor(() -> "没有更多收入记录了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, rows(income));

        // Row 0 has advtype 2 and opens SpecialContextActivity with its aid and ident. Row 1,
        // advtype 1 with aid a11, opens OutreachActivity with aid and iscps.
        tap(income, 0);
        Intent theme = nextStarted();
        assertEquals(SpecialContextActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals("t1", theme.getStringExtra("id"));
        assertEquals("1", theme.getStringExtra("ident"));
        tap(income, 1);
        Intent advert = nextStarted();
        assertEquals(OutreachActivity.class.getName(), advert.getComponent().getClassName());
        assertEquals("a11", advert.getStringExtra("id"));
        assertEquals("2", advert.getStringExtra("iscps"));

        // Spending is newest first too. The voucher purchase (type 2) is row 0 and opens
        // OutreachActivity, and the cup (type 1) is row 1 and opens ExchangeDetailsActivity with
        // its aid.
        click(screen.findViewById(R.id.expenditure));
        ListView spent = list(screen, R.id.expenditure_listview);
        waitFor(() -> rows(spent) == 2);
        assertEquals("海底捞代金券", text(row(spent, 0), R.id.tv_title));
        assertEquals("-12.00", text(row(spent, 1), R.id.tv_profits));
        tap(spent, 1);
        Intent goods = nextStarted();
        assertEquals(ExchangeDetailsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("g7", goods.getStringExtra("id"));
        tap(spent, 0);
        Intent shop = nextStarted();
        assertEquals(OutreachActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("a5", shop.getStringExtra("id"));
        assertEquals("2", shop.getStringExtra("iscps"));
    }

    @Test
    public void aUserWithoutEntriesSeesBothEmptyViews() throws Exception {
        signIn("13800000043", "secret1");
        IncomeStatementActivity screen = open(IncomeStatementActivity.class, new Intent());
        waitFor(() -> screen.findViewById(R.id.mainempty_income).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.mainempty_expenditure).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list(screen, R.id.income_listview)));
        assertEquals(0, rows(list(screen, R.id.expenditure_listview)));
    }

    @Test
    public void failedLoadsUnblockAndALaterLoadMoreFillsTheLists() throws Exception {
        State.User user = signIn("13800000044", "secret1");
        JSONObject earned = income(user, "广告1", 0.5, "1", "a1", "2", "0");
        JSONObject spent = spending(user, "保温杯", "-12.00", "1", "g7", "0");
        // A one-element array lets the handler lambdas read a flag the test flips. While it is
        // true, page throws and the path fails.
        boolean[] down = {true};
        backend.on("Wallet/paymentslist", p -> page(down[0], earned));
        backend.on("Wallet/exchanglists", p -> page(down[0], spent));
        IncomeStatementActivity screen = open(IncomeStatementActivity.class, new Intent());
        // Both first loads fail, so the test waits until no dialog shows before dragging.
        waitFor(WalletFixtures::noDialogShowing);

        PullToRefreshListView income = (PullToRefreshListView) screen.findViewById(R.id.income_listview);
        // A down pull against a failing server must show the header and then hide it. After the
        // flag flips, a pull at the end alone must load the single row.
        pull(income, true);
        assertTrue(income.isHeaderShown());
        waitFor(() -> !income.isHeaderShown());
        down[0] = false;
        pull(income, false);
        waitFor(() -> rows(list(screen, R.id.income_listview)) == 1);

        click(screen.findViewById(R.id.expenditure));
        PullToRefreshListView spending = (PullToRefreshListView) screen.findViewById(R.id.expenditure_listview);
        // The flag is set back so the expenditure list also starts with a failing refresh.
        down[0] = true;
        pull(spending, true);
        assertTrue(spending.isHeaderShown());
        waitFor(() -> !spending.isHeaderShown());
        down[0] = false;
        pull(spending, false);
        waitFor(() -> rows(list(screen, R.id.expenditure_listview)) == 1);
    }

    @Test
    public void aMalformedRefreshTellsBothListsTheyWereCleared() throws Exception {
        State.User user = signIn("13800000046", "secret1");
        income(user, "广告1", 0.5, "1", "a1", "2", "0");
        spending(user, "保温杯", "-12.00", "1", "g7", "0");
        IncomeStatementActivity screen = open(IncomeStatementActivity.class, new Intent());
        ListView income = list(screen, R.id.income_listview);
        ListView spent = list(screen, R.id.expenditure_listview);
        waitFor(() -> rows(income) == 1 && rows(spent) == 1);
        // Both paths now answer HTML instead of JSON. Each refresh must empty its list.
        backend.on("Wallet/paymentslist", p -> Backend.html("<html>busy</html>"));
        backend.on("Wallet/exchanglists", p -> Backend.html("<html>busy</html>"));
        pull(screen.findViewById(R.id.income_listview), true);
        waitFor(() -> rows(income) == 0);
        // getCount reads the ListView itself, while rows reads the adapter, so both must agree at
        // zero and the view keeps no stale count.
        assertEquals(0, income.getCount());
        click(screen.findViewById(R.id.expenditure));
        pull(screen.findViewById(R.id.expenditure_listview), true);
        waitFor(() -> rows(spent) == 0);
        assertEquals(0, spent.getCount());
    }

    @Test
    public void rowsOfARefreshHideTheEmptyViewsAndRowsWithoutFlagsTakeTheDefaults() throws Exception {
        State.User user = signIn("13800000045", "secret1");
        IncomeStatementActivity screen = open(IncomeStatementActivity.class, new Intent());
        waitFor(() -> screen.findViewById(R.id.mainempty_income).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.mainempty_expenditure).getVisibility() == View.VISIBLE);
        // The rows are added after the empty views showed, so only the down pull can bring them
        // in. Removing iscps and ident tests the defaults.
        income(user, "广告1", 0.5, "1", "a1", "2", "0").remove("iscps");
        income(user, "春季专题", 1, "2", "t1", "1", "1").remove("ident");
        income(user, "广告2", 0.5, "1", "a2", "2", "1");
        spending(user, "海底捞代金券", "-50.00", "2", "a5", "2").remove("iscps");
        spending(user, "必胜客代金券", "-30.00", "2", "a6", "2").put("lx", "1");

        ListView income = list(screen, R.id.income_listview);
        pull(screen.findViewById(R.id.income_listview), true);
        waitFor(() -> rows(income) == 3);
        assertEquals(View.GONE, screen.findViewById(R.id.mainempty_income).getVisibility());
        tap(income, 1);
        // Newest first, row 1 is the theme row without ident, and row 2 is 广告1, which lost iscps.
        // Both intents must carry "0".
        assertEquals("0", nextStarted().getStringExtra("ident"));
        tap(income, 2);
        assertEquals("0", nextStarted().getStringExtra("iscps"));

        click(screen.findViewById(R.id.expenditure));
        ListView spent = list(screen, R.id.expenditure_listview);
        pull(screen.findViewById(R.id.expenditure_listview), true);
        waitFor(() -> rows(spent) == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.mainempty_expenditure).getVisibility());
        // Row 1 is the spending row that lost iscps. Its view holds "0" as tag_third, and the tap
        // puts that value in the intent.
        assertEquals("0", row(spent, 1).getTag(R.id.tag_third));
        tap(spent, 1);
        assertEquals("0", nextStarted().getStringExtra("iscps"));
    }
}
