/*
 * Drives the main screen's wallet tab against the test backend. Each test signs a user in, seeds
 * backend state, opens MainActivity, switches to the tab and waits for what the wallet load fills
 * in. The tests cover the figures and their reload on a pull, the screens each row opens, and the
 * loading dialog closing when the wallet request fails.
 */
package com.calvolia.bus93.profit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.calvolia.bus93.find.FindActivity;
import com.calvolia.bus93.main.MainActivity;
import com.calvolia.bus93.main.MallFragment;
import com.calvolia.bus93.news.NewsActivity;
import com.calvolia.bus93.person.TrafficActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The wallet tab: Wallet/getwalletdata on opening and on a pull, and where its rows lead. */
public class WalletTabTest extends WalletFixtures {

    /**
     * Clicking R.id.found shows the wallet tab, which starts the load, so callers must seed state
     * before calling this.
     */
    private MainActivity walletTab() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        click(main.findViewById(R.id.found));
        return main;
    }

    @Test
    public void showsBalanceCpsProfitFlowAndReloadsOnPull() throws Exception {
        State.User user = signIn("13800000011", "secret1");
        user.balance = 125.5;
        user.flow = 300;
        // This user's incomes total 2.5 + 4 = 6.50 profit. cpsdata expects 4.00, so the row whose
        // fifth argument is "1" stays out of it.
        income(user, "麦当劳新品", 2.5, "1", "a1", "1", "0");
        income(user, "苏宁易购返利", 4, "1", "a2", "2", "0");
        // This other user's income of 9 must reach neither of the signed-in user's totals.
        State.User other = backend.state.addUser("13800000012", "secret1");
        income(other, "别人的收益", 9, "1", "a1", "2", "0");
        MainActivity main = walletTab();

        // The load is asynchronous, so the test waits on the balance (125.5 shown with two
        // decimals) and then reads the other figures directly.
        waitFor(() -> text(main, R.id.tv_balance).equals("125.50"));
        assertEquals("4.00", text(main, R.id.cpsdata));
        assertEquals("6.50G币", text(main, R.id.tv_profit));
        assertEquals("300MB", text(main, R.id.tv_traffic));

        // These are changed after the first load, so only the reload can show them: cpsdata 4 + 1
        // = 5.00, profit 6.5 + 1 = 7.50.
        user.balance = 80;
        income(user, "肯德基", 1, "1", "a3", "3", "0");
        pull(main.findViewById(R.id.profitmainView), true);
        waitFor(() -> text(main, R.id.tv_balance).equals("80.00"));
        assertEquals("5.00", text(main, R.id.cpsdata));
        assertEquals("7.50G币", text(main, R.id.tv_profit));
    }

    @Test
    public void rowsOpenMallTabCategoriesNewsAndTheWalletScreens() throws Exception {
        signIn("13800000011", "secret1");
        MainActivity main = walletTab();

        // This row switches tabs rather than starting an activity, so the test looks for a visible
        // MallFragment.
        click(main.findViewById(R.id.rlyt_details));
        MallFragment mall = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MallFragment) {
                mall = (MallFragment) f;
            }
        }
        assertTrue(mall != null && !mall.isHidden());

        // Back to the wallet tab, which the details row left.
        click(main.findViewById(R.id.found));
        click(main.findViewById(R.id.rlyt_profit));
        Intent categories = nextStarted();
        assertEquals(FindActivity.class.getName(), categories.getComponent().getClassName());
        assertEquals("0", categories.getStringExtra("postion"));

        // The two arrays are parallel: the i-th row must start the i-th screen, so keep their
        // orders matched.
        int[] rows = {R.id.profitnews, R.id.rlyt_with, R.id.rlyt_usemoney, R.id.rlyt_income, R.id.rlyt_traffic};
        Class<?>[] screens = {NewsActivity.class, WithdrawCashActivity.class, IncomeStatementActivity.class,
            WithdrawalsRecordActivity.class, TrafficActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main.findViewById(rows[i]));
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        assertFalse(main.isFinishing());
    }

    @Test
    public void aFailedWalletLoadClosesTheLoadingDialog() throws Exception {
        signIn("13800000013", "secret1");
        failing("Wallet/getwalletdata");
        MainActivity main = walletTab();
        Dialog loading = null;
        // If no ProfitFragment is attached, loading stays null and the wait below throws.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfitFragment) {
                loading = ReflectionHelpers.getField(f, "thisDialog");
            }
        }
        // The loop reassigns loading, so the lambda needs this copy that is never reassigned.
        Dialog dialog = loading;
        waitFor(() -> !dialog.isShowing());
    }
}
