/*
 * A manual runner that starts the backend and the launcher under Robolectric on a 360×640 dp
 * screen with native graphics. Native graphics are what let the screenshot contain real pixels. It
 * prints the class name and the visible text of the screen that the welcome timer reaches.
 */
package com.calvolia.bus93;

import android.app.Activity;

import com.calvolia.stubs.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (not part of the test run): starts the backend stand-in and the launcher under
 * Robolectric, lets the welcome
 * screen's timer run, prints the text of the screen it reaches and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
    @Test
    public void start() throws Exception {
        // The backend is started by hand because this class does not extend AppTest and gets no
        // @Before.
        Backend backend = Backend.start();
        Activity screen = Screens.launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println(Screens.visibleText(screen));
        // The path is relative to the working directory the tests run in.
        File shot = new File("target/start.png");
        Screens.screenshot(screen, shot);
        System.out.println("Screenshot: " + shot.getAbsolutePath());
        // The stop is reached only when the launch and the screenshot completed.
        backend.stop();
    }
}
