/*
 * Checks that a launch with no stored sign-in reaches IndexActivity, using the Robolectric runner
 * directly rather than AppTest.
 */
package com.calvolia.bus93.login;

import static org.junit.Assert.assertTrue;

import com.calvolia.bus93.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WecomeActivityTest {
    @Test
    public void newUserReachesIndexScreen() throws Exception {
        assertTrue(Screens.launch() instanceof IndexActivity);
    }
}
