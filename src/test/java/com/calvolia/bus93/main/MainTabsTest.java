/*
 * Launches through Screens.launch, which reaches MainActivity after signIn stores a sign-in and
 * IndexActivity without one. The tab test clicks each bottom button and uses shown to find the
 * single visible fragment in the content container. backAsks presses back, cancels the exit
 * dialog, then presses back again and confirms. It expects an intent with the home category while
 * the screen itself keeps running.
 */
package com.calvolia.bus93.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.Screens;
import com.calvolia.bus93.find.FindFragment;
import com.calvolia.bus93.login.IndexActivity;
import com.calvolia.bus93.person.PersonFragment;
import com.calvolia.bus93.profit.ProfitFragment;
import com.dorrobex.A6984896363788.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starting with a stored sign-in opens the main screen, whose four tabs switch; back asks before leaving. */
public class MainTabsTest extends AppTest {
    @Test
    public void storedSignInOpensMainAndTabsSwitch() throws Exception {
        signIn("13800000001", "secret1");
        Activity screen = Screens.launch();
        assertTrue(screen instanceof MainActivity);
        MainActivity main = (MainActivity) screen;
        assertTrue(shown(main) instanceof FindFragment);
        // The button ids do not name the fragments they show: square shows MallFragment, found
        // shows ProfitFragment, profit shows PersonFragment, and homepage shows FindFragment
        // again.
        click(main.findViewById(R.id.square));
        assertTrue(shown(main) instanceof MallFragment);
        click(main.findViewById(R.id.found));
        assertTrue(shown(main) instanceof ProfitFragment);
        click(main.findViewById(R.id.profit));
        assertTrue(shown(main) instanceof PersonFragment);
        click(main.findViewById(R.id.homepage));
        assertTrue(shown(main) instanceof FindFragment);
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        Activity index = Screens.launch();
        assertTrue(index instanceof IndexActivity);
        backAsks(index);
        signIn("13800000001", "secret1");
        // After signing in, MainActivity is opened directly and must ask in the same way.
        backAsks(open(MainActivity.class, new Intent()));
    }

    /** The only tab fragment shown. */
    private static Fragment shown(MainActivity main) {
        Fragment visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only fragments in id_content that are not hidden count. The assertNull fails if two
            // are visible at once, so the helper also checks that switching tabs hides the
            // previous one.
            if (!f.isHidden() && f.getId() == R.id.id_content) {
                assertNull(visible);
                visible = f;
            }
        }
        return visible;
    }

    /** Back shows the exit question; cancel stays, confirm goes to the home screen. */
    private static void backAsks(Activity screen) throws Exception {
        // Dispatching only ACTION_DOWN is enough to bring up the exit dialog.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("用户退出?", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        click(dialog.findViewById(R.id.cancel_button));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        // Confirming starts a home intent rather than finishing the activity, so the screen must
        // not be finishing.
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(screen.isFinishing());
    }
}
