/*
 * Drives the theme screens: from the home screen's theme entry to SpecialListActivity, paging it
 * with pulls, then from a row or a home picture to SpecialContextActivity. Paging checks that new
 * rows join the same adapter and that a pull with no more themes shows a toast. The failure test
 * covers a failing list request and then an HTML reply, and checks that the loading dialog closes
 * and a pull's refreshing state ends either way. Theme 302, with ident 1, opens with its share
 * button invisible; theme 301 opens with it visible.
 */
package com.calvolia.bus93.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.bus93.main.MainActivity;
import com.calvolia.bus93.special.SpecialContextActivity;
import com.calvolia.bus93.special.SpecialListActivity;
import com.calvolia.stubs.backend.Backend;
import com.dorrobex.A6984896363788.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Themes: the list (paging) and a theme's page, reached from the list and from the home's pictures. */
public class ThemesTest extends FindFixtures {

    @Test
    public void listPagesAndOpensTheme() throws Exception {
        signIn("13800000161", "secret1");
        MainActivity main = open(MainActivity.class, new Intent());
        // The click waits until the home screen's theme block shows.
        waitFor(() -> main.findViewById(R.id.llyt_theme).getVisibility() == View.VISIBLE);
        click(main.findViewById(R.id.theme));
        SpecialListActivity list = (SpecialListActivity) openNext();
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.listview);
        ListView rows = pull.getRefreshableView();
        // The first page holds two themes.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        ListAdapter shown = rows.getAdapter();
        pull(pull, false);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        // assertSame shows that the third theme was added to the adapter already shown, not put in
        // a new adapter.
        assertSame(shown, rows.getAdapter());
        pull(pull, false);
        // A second pull with the same flag finds no more themes, and the toast is the only sign of
        // it.
        waitFor(() -> "没有更多专题".equals(ShadowToast.getTextOfLatestToast()));

        // Row 1 is theme 302, which carries ident 1.
        tap(rows, 1);
        Intent started = nextStarted();
        assertEquals("302", started.getStringExtra("id"));
        assertEquals("1", started.getStringExtra("ident"));
        SpecialContextActivity theme = open(SpecialContextActivity.class, started);
        TextView title = (TextView) theme.findViewById(R.id.title);
        waitFor(() -> title.getText().toString().equals("京郊踏青指南"));
        // The page for theme 302 is loaded from a URL with that id in it.
        assertEquals("http://h5.example/theme/302.html",
                shadowOf((WebView) theme.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, theme.findViewById(R.id.ibtn_share).getVisibility());
    }

    @Test
    public void failedOrMalformedListEndsDialogAndSpinner() throws Exception {
        signIn("13800000163", "secret1");
        // The list route fails from the start, so the first load fails while its dialog is up.
        failing("Theme/getthemelist");
        SpecialListActivity list = open(SpecialListActivity.class, new Intent());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.listview);
        // A pull with true must show refreshing at once and stop once the failed reply is in; if
        // the spinner stayed on, the wait would time out.
        pull(pull, true);
        assertTrue(refreshing(pull));
        waitFor(() -> !refreshing(pull));
        // The route then answers with one theme, with isnull 1 and to 1, and the next pull shows
        // that single row.
        backend.on("Theme/getthemelist", p -> Backend.ok("").put("isnull", "1").put("to", "1").put("data",
                new JSONArray().put(new JSONObject().put("id", "301").put("pic", "http://img.example/pic/t.png")
                        .put("ident", "2"))));
        pull(pull, false);
        waitFor(() -> rows(pull) == 1);

        // An HTML body instead of JSON: a new list screen must still close its dialog and end the
        // pull when the reply cannot be read.
        backend.on("Theme/getthemelist", p -> Backend.html("<p>busy</p>"));
        SpecialListActivity again = open(SpecialListActivity.class, new Intent());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        PullToRefreshListView pullAgain = (PullToRefreshListView) again.findViewById(R.id.listview);
        pull(pullAgain, true);
        assertTrue(refreshing(pullAgain));
        waitFor(() -> !refreshing(pullAgain));
    }

    @Test
    public void homePicturesOpenTheirThemes() throws Exception {
        signIn("13800000162", "secret1");
        MainActivity main = open(MainActivity.class, new Intent());
        waitFor(() -> main.findViewById(R.id.llyt_theme).getVisibility() == View.VISIBLE);
        // Each home picture starts the theme page for its own theme: the first picture opens 301
        // and the second 302.
        click(main.findViewById(R.id.firstpic));
        Intent first = nextStarted();
        assertEquals(SpecialContextActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("301", first.getStringExtra("id"));
        click(main.findViewById(R.id.secondpic));
        assertEquals("302", nextStarted().getStringExtra("id"));

        SpecialContextActivity theme = open(SpecialContextActivity.class, first);
        waitFor(() -> ((TextView) theme.findViewById(R.id.title)).getText().toString().equals("春季美食节"));
        assertEquals(View.VISIBLE, theme.findViewById(R.id.ibtn_share).getVisibility());
    }
}
