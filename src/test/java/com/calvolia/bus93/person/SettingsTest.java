/*
 * Checks the settings screen reached from the person tab. A 2048-byte file in the cache directory
 * makes the shown size non-zero, and cleaning removes that file and resets the label. The stored
 * sign-in value must still equal the user's vid afterwards, and the about row then starts
 * AboutUsActivity.
 */
package com.calvolia.bus93.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.Tool.SharedPreference;
import com.calvolia.bus93.main.MainActivity;
import com.calvolia.bus93.set.AboutUsActivity;
import com.calvolia.bus93.set.SystemSettingActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** Settings: the cache size, cleaning it (the sign-in stays), and the about page. */
public class SettingsTest extends AppTest {

    @Test
    public void cleansCacheKeepsSignInAndOpensAbout() throws Exception {
        State.User user = signIn("13800000041", "secret1");
        MainActivity main = open(MainActivity.class, new Intent());
        // 2048 bytes is at least 2 KB, so the size label must match a KB value starting with a
        // non-zero digit, or an MB value.
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "pictures.tmp"))) {
            out.write(new byte[2048]);
        }
        click(main.findViewById(R.id.profit));
        click(main.findViewById(R.id.system_settings));
        SystemSettingActivity settings = (SystemSettingActivity) openNext();
        TextView size = (TextView) settings.findViewById(R.id.size);
        assertTrue(size.getText().toString().matches("[1-9][0-9.]*KB|[0-9.]+MB"));

        click(settings.findViewById(R.id.clean));
        assertEquals("0.0Byte", size.getText().toString());
        assertFalse(new File(main.getCacheDir(), "pictures.tmp").exists());
        // Cleaning must leave the sign-in kept in SharedPreference, which holds the user's vid.
        assertEquals(user.vid, SharedPreference.get(settings));

        click(settings.findViewById(R.id.about));
        assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
