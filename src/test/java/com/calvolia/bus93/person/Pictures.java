/*
 * Builds the result intent a gallery pick returns, so a test can feed an image to a screen without
 * a real gallery. A solid 300×200 bitmap is encoded as PNG, and the bytes are registered with
 * Robolectric's shadow content resolver under a content URI that the intent carries.
 */
package com.calvolia.bus93.person;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** A picture the gallery hands back: the result intent of ACTION_PICK / ACTION_GET_CONTENT. */
final class Pictures {
    private Pictures() {
    }

    /**
     * The name becomes the URI's last segment, so different names give different URIs.
     */
    static Intent picked(String name) {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return new Intent().setData(uri);
    }
}
