/*
 * Simulates opening a JPush notice. The notice JSON goes under JPushInterface.EXTRA_EXTRA in the
 * intent that opens MainActivity, which shows a dialog titled with the notice's txt and with a
 * confirm button labelled by btnname. opened finds that dialog, confirms it and returns the
 * started intent. The target class depends on type: gonggao and xiaoxi open NewsDetailsActivity,
 * luck opens GrabLuckCommodityNowActivity, and adv opens OutreachActivity.
 */
package com.calvolia.bus93.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.find.OutreachActivity;
import com.calvolia.bus93.news.NewsDetailsActivity;
import com.calvolia.bus93.old.GrabLuckCommodityNowActivity;
import com.dorrobex.A6984896363788.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A pushed notice opened: the main screen asks, and confirm opens the notice's page with its id. */
public class PushTest extends AppTest {
    @Test
    public void noticeOpensItsPage() throws Exception {
        signIn("13800000005", "secret1");
        // Each call opens a fresh MainActivity. Dialogs from earlier calls may still be listed, so
        // opened matches by title.
        Intent news = opened("gonggao", "12", NewsDetailsActivity.class);
        assertEquals("13", opened("xiaoxi", "13", NewsDetailsActivity.class).getStringExtra("id"));
        Intent luck = opened("luck", "7", GrabLuckCommodityNowActivity.class);
        Intent adv = opened("adv", "3", OutreachActivity.class);
        assertEquals("12", news.getStringExtra("id"));
        assertEquals("7", luck.getStringExtra("id"));
        assertEquals("3", adv.getStringExtra("id"));
        // The adv intent is also checked for the notice's iscps value of "1".
        assertEquals("1", adv.getStringExtra("iscps"));
    }

    /** Opens the main screen from a push of the type and confirms its dialog: the intent started. */
    private Intent opened(String type, String id, Class<?> page) throws Exception {
        JSONObject notice = new JSONObject().put("txt", "新消息 " + type).put("type", type).put("id", id)
                .put("btnname", "去看看").put("iscps", "1");
        open(MainActivity.class, new Intent().putExtra(JPushInterface.EXTRA_EXTRA, notice.toString()));
        Dialog dialog = null;
        // getShownDialogs lists every dialog shown in the test so far, so a match must be showing
        // and carry this type's title. If several match, the last one wins.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView title = (TextView) shown.findViewById(R.id.title_text);
            if (shown.isShowing() && title.getText().toString().equals("新消息 " + type)) {
                dialog = shown;
            }
        }
        assertNotNull(dialog);
        TextView confirm = (TextView) dialog.findViewById(R.id.confirm_button);
        assertEquals("去看看", confirm.getText().toString());
        click(confirm);
        Intent started = nextStarted();
        assertEquals(page.getName(), started.getComponent().getClassName());
        return started;
    }
}
