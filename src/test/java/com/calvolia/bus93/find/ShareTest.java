/*
 * Checks that each share entry point starts SharePopwindow with the right extras, type 2 for an
 * advert, 1 for a theme and 3 for an article linked from a theme page, and that the window loads
 * its title and link from the stub server. loaded(...) reads those values by reflection from the
 * window's own fields. Share outcomes show only as toasts, so the toast shadow is reset between QQ
 * and Qzone; otherwise the second wait would pass at once on the first toast. The last test checks
 * that the window still shares after it is recreated.
 */
package com.calvolia.bus93.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvolia.bus93.main.SharePopwindow;
import com.calvolia.bus93.special.SpecialContextActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Sharing an advert, a theme and an article: the server's share data, then QQ, Qzone and WeChat. */
public class ShareTest extends FindFixtures {

    @Test
    public void advertSharesThroughQqAndWeChat() throws Exception {
        // The user's vid is kept because the server appends it to the advert's share link after
        // from=.
        State.User user = signIn("13800000171", "secret1");
        OutreachActivity advert = open(OutreachActivity.class, new Intent().putExtra("id", "106").putExtra("iscps", "2"));
        // The share button is pressed only once mainView shows, after the advert has loaded.
        waitFor(() -> advert.findViewById(R.id.mainView).getVisibility() == View.VISIBLE);
        click(advert.findViewById(R.id.ibtn_share));
        Intent started = nextStarted();
        assertEquals(SharePopwindow.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("type"));
        assertEquals("2", started.getStringExtra("iscps"));
        SharePopwindow share = open(SharePopwindow.class, started);
        // The title field stays null until the window's share data arrives, so it serves as the
        // readiness signal.
        waitFor(() -> loaded(share, "title") != null);
        assertEquals("纯棉T恤 限时抢购", loaded(share, "title"));
        assertEquals("http://share.example/adv/106?from=" + user.vid, loaded(share, "otherurl"));

        click(share.findViewById(R.id.qq));
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        click(share.findViewById(R.id.qqzone));
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        click(share.findViewById(R.id.weixin));
        // WeChat is checked without a wait; its toast must be there right after the click.
        assertEquals("微信服务暂不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeAndInPageArticleShare() throws Exception {
        signIn("13800000172", "secret1");
        SpecialContextActivity theme = open(SpecialContextActivity.class,
                new Intent().putExtra("id", "301").putExtra("ident", "2"));
        waitFor(() -> ((TextView) theme.findViewById(R.id.title)).getText().length() > 0);
        click(theme.findViewById(R.id.ibtn_share));
        Intent themeShare = nextStarted();
        assertEquals("1", themeShare.getStringExtra("type"));
        SharePopwindow share = open(SharePopwindow.class, themeShare);
        waitFor(() -> "春季美食节".equals(loaded(share, "title")));

        WebView page = (WebView) theme.findViewById(R.id.webView);
        // Hands the theme page's WebViewClient a URL carrying share=401, as if the page had
        // navigated to it; the theme must then start a type 3 share for article 401.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://h5.example/theme/301.html?share=401");
        Intent article = nextStarted();
        assertEquals("401", article.getStringExtra("id"));
        assertEquals("3", article.getStringExtra("type"));
        SharePopwindow articleShare = open(SharePopwindow.class, article);
        waitFor(() -> "胡同里的美食地图".equals(loaded(articleShare, "title")));

        // Article 999 is not on the server, so the window shows a toast and finishes itself.
        SharePopwindow missing = open(SharePopwindow.class, new Intent().putExtra("id", "999").putExtra("type", "3"));
        waitFor(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(missing.isFinishing());
    }

    /** A share field the window loaded from the server (what it hands to QQ and WeChat). */
    private static String loaded(SharePopwindow share, String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the window has no field of that name,
        // which fails the test instead of returning null.
        Field field = SharePopwindow.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(share);
    }

    @Test
    public void aRecreatedWindowStillSharesToQq() throws Exception {
        signIn("13800000173", "secret1");
        // setup() takes the window through create, start and resume; recreate() then replaces it
        // with a new instance built from the same intent.
        ActivityController<SharePopwindow> window = Robolectric.buildActivity(SharePopwindow.class,
                new Intent(RuntimeEnvironment.getApplication(), SharePopwindow.class).putExtra("id", "106")
                        .putExtra("type", "2").putExtra("iscps", "2")).setup();
        window.recreate();
        // get() is read after recreate, so the test drives the new instance and not the destroyed
        // one.
        SharePopwindow share = window.get();
        waitFor(() -> loaded(share, "title") != null);
        click(share.findViewById(R.id.qq));
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
