/*
 * Sets the signed-in user's flow to 512 in backend state, then waits until the traffic screen
 * shows it with an MB suffix.
 */
package com.calvolia.bus93.profit;

import android.content.Intent;

import com.calvolia.bus93.person.TrafficActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.junit.Test;

/** The traffic screen shows the user's flow from Wallet/getwalletdata. */
public class TrafficTest extends WalletFixtures {
    @Test
    public void showsTheUsersFlow() throws Exception {
        State.User user = signIn("13800000021", "secret1");
        user.flow = 512;
        TrafficActivity screen = open(TrafficActivity.class, new Intent());
        waitFor(() -> text(screen, R.id.tv_traffic).equals("512MB"));
    }
}
