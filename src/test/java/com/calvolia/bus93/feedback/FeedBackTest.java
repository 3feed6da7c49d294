/*
 * Runs the feedback flow against the in-memory backend. It covers the thread list, choosing a
 * topic, a chat that sends text with emoji or a picked picture, reopening an existing thread, and
 * failures. Each thread is a row in the helps table, and each message is a row in helpmsgs linked
 * by helpid. The tests assert on both the stored rows and the chat and list rows the adapters
 * render. The helpers thread() and message() seed stored threads; picked() registers a PNG for the
 * picture picker's result.
 */
package com.calvolia.bus93.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.bus93.AppTest;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

/** Feedback (PersonFragment's feedback): the thread list, a new thread of text, emoji and pictures, an opened thread. */
public class FeedBackTest extends AppTest {

    @Test
    public void textWithEmojiStartsAThreadThatShowsInTheList() throws Exception {
        State.User user = signIn("13800000001", "secret1");
        ActivityController<FeedBackActivityList> controller = Robolectric.buildActivity(FeedBackActivityList.class).setup();
        FeedBackActivityList list = controller.get();
        // rows() returns -1 until an adapter exists, so waiting for 0 means the empty list has
        // actually loaded.
        waitFor(() -> rows(list, R.id.feedback_listview) == 0);

        click(list.findViewById(R.id.btn_feedback));
        Intent select = nextStarted();
        assertEquals(FeedBackActivitySelect.class.getName(), select.getComponent().getClassName());
        click(open(FeedBackActivitySelect.class, select).findViewById(R.id.lv_data_problem));
        Intent started = nextStarted();
        // The chosen topic travels as feedback_type and becomes the chat's title; this topic is
        // stored as helpclass 2.
        assertEquals("数据问题", started.getStringExtra("feedback_type"));
        FeedBackChatActivity chat = open(FeedBackChatActivity.class, started);
        assertEquals("数据问题", ((TextView) chat.findViewById(R.id.title)).getText().toString());

        EditText input = (EditText) chat.findViewById(R.id.edt_chat);
        input.setText("你好");
        // The cursor sits after the two characters, so the emoji is inserted at the end of the
        // text.
        input.setSelection(2);
        click(chat.findViewById(R.id.btn_emotion));
        ViewPager pages = (ViewPager) chat.findViewById(R.id.emotion_mianban);
        // The emoji panel has six pages; item 0 of the first page inserts its code as text plus
        // one ImageSpan.
        assertEquals(6, pages.getAdapter().getCount());
        GridView firstPage = (GridView) pages.getChildAt(0);
        firstPage.performItemClick(null, 0, 0);
        assertEquals("你好[微笑]", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        click(chat.findViewById(R.id.btn_send));
        // Sending clears the input and shows one bubble with the same emoji span. The first
        // message also creates the thread row for this user.
        waitFor(() -> rows(chat, R.id.chat_listview) == 1);

        assertEquals("", input.getText().toString());
        TextView bubble = (TextView) row(chat, R.id.chat_listview, 0).findViewById(R.id.chat_item_msg_customer);
        assertEquals("你好[微笑]", bubble.getText().toString());
        assertEquals(1, ((Spanned) bubble.getText()).getSpans(0, bubble.length(), ImageSpan.class).length);
        List<JSONObject> helps = backend.state.table("helps");
        assertEquals(1, helps.size());
        assertEquals(user.vid, helps.get(0).getString("vid"));
        assertEquals(2, helps.get(0).getInt("helpclass"));
        assertEquals("你好[微笑]", backend.state.table("helpmsgs").get(0).getString("msg"));

        // Pausing and resuming the list reloads it, so the new thread appears with its first
        // message as the title and the 待处理 status and icon.
        controller.pause().resume();
        waitFor(() -> rows(list, R.id.feedback_listview) == 1);
        View thread = row(list, R.id.feedback_listview, 0);
        assertEquals("你好[微笑]", ((TextView) thread.findViewById(R.id.feedback_item_title)).getText().toString());
        assertEquals("待处理", ((TextView) thread.findViewById(R.id.feedback_item_status)).getText().toString());
        assertEquals(R.drawable.btn_help2, shadowOf(((ImageView) thread.findViewById(R.id.feedback_item_img))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPickedPictureIsSentAndShownAndTheThreadContinues() throws Exception {
        signIn("13800000001", "secret1");
        FeedBackChatActivity chat = open(FeedBackChatActivity.class, new Intent().putExtra("feedback_type", "其他问题"));
        click(chat.findViewById(R.id.btn_chooseimg));
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker is asked for external images.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // The picture arrives as a bubble with an image and a hidden text view. The topic 其他问题 is
        // stored as helpclass 5 and the message as helptype 2.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, picked());
        waitFor(() -> rows(chat, R.id.chat_listview) == 1);
        View bubble = row(chat, R.id.chat_listview, 0);
        assertEquals(View.GONE, bubble.findViewById(R.id.chat_item_msg_customer).getVisibility());
        assertNotNull(((ImageView) bubble.findViewById(R.id.chat_item_img_customer)).getDrawable());
        JSONObject help = backend.state.table("helps").get(0);
        assertEquals(5, help.getInt("helpclass"));
        JSONObject picture = backend.state.table("helpmsgs").get(0);
        assertEquals(2, picture.getInt("helptype"));
        // The file is uploaded as MIME Base64; bytes 1 to 3 of a PNG read "PNG".
        byte[] png = Base64.getMimeDecoder().decode(picture.getString("file"));
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));

        ((EditText) chat.findViewById(R.id.edt_chat)).setText("图片里是错误提示");
        click(chat.findViewById(R.id.btn_send));
        // Text sent after the picture reuses the thread already created rather than opening a
        // second one.
        waitFor(() -> rows(chat, R.id.chat_listview) == 2);
        assertEquals(1, backend.state.table("helps").size());
        assertEquals(help.getString("id"), backend.state.table("helpmsgs").get(1).getString("helpid"));
    }

    @Test
    public void openingAThreadLoadsItAndAFinishedOneHidesTheInput() throws Exception {
        State.User user = signIn("13800000001", "secret1");
        // done is a finished thread (status 3) and open is one waiting on the user (status 2).
        // helpclass 1 shows as 账号问题.
        int done = thread(user.vid, 1, 3, "无法登录", "已为您重置密码，请重新登录");
        int open = thread(user.vid, 3, 2, "兑换的话费没有到账", "请提供订单截图");
        FeedBackActivityList list = open(FeedBackActivityList.class, new Intent());
        waitFor(() -> rows(list, R.id.feedback_listview) == 2);
        // The later thread, open, is listed first.
        assertEquals("待反馈", status(list, 0));
        assertEquals("已完成", status(list, 1));

        // Tapping passes the thread's id, topic and status, with have set to true, so the chat
        // loads the existing thread instead of starting one.
        Intent finished = tap(list, 1);
        assertTrue(finished.getBooleanExtra("have", false));
        assertEquals(done, finished.getIntExtra("FeedBackID", 0));
        assertEquals("账号问题", finished.getStringExtra("feedback_type"));
        assertEquals(3, finished.getIntExtra("FeedBack_status", 0));
        FeedBackChatActivity chat = open(FeedBackChatActivity.class, finished);
        waitFor(() -> rows(chat, R.id.chat_listview) == 2);
        // A finished thread hides the input bar while still showing both messages.
        assertEquals(View.GONE, chat.findViewById(R.id.rv_chat).getVisibility());
        assertEquals("已为您重置密码，请重新登录",
                ((TextView) row(chat, R.id.chat_listview, 1).findViewById(R.id.chat_item_msg)).getText().toString());

        Intent waiting = tap(list, 0);
        FeedBackChatActivity reply = open(FeedBackChatActivity.class, waiting);
        waitFor(() -> rows(reply, R.id.chat_listview) == 2);
        assertEquals(View.VISIBLE, reply.findViewById(R.id.rv_chat).getVisibility());
        ((EditText) reply.findViewById(R.id.edt_chat)).setText("订单号DD2016061200012");
        click(reply.findViewById(R.id.btn_send));
        waitFor(() -> rows(reply, R.id.chat_listview) == 3);
        // Index 4 follows the four seeded messages. Replying also moves the thread from status 2
        // to 1.
        JSONObject last = backend.state.table("helpmsgs").get(4);
        assertEquals(String.valueOf(open), last.getString("helpid"));
        assertEquals("订单号DD2016061200012", last.getString("msg"));
        assertEquals(1, backend.state.table("helps").get(1).getInt("status"));
    }

    @Test
    public void theListsDialogClosesOnAnEmptyOrFailedLoad() throws Exception {
        signIn("13800000001", "secret1");
        FeedBackActivityList list = open(FeedBackActivityList.class, new Intent());
        waitFor(() -> rows(list, R.id.feedback_listview) == 0);
        // The dialog must close both after an empty list and after a failed load with its notice.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        failing("Help/helplist");
        open(FeedBackActivityList.class, new Intent());
        toast("请检查您的网络状况");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aReplyToAThreadWhoseRecordsFailedToLoadIsShown() throws Exception {
        State.User user = signIn("13800000001", "secret1");
        int open = thread(user.vid, 3, 2, "兑换的话费没有到账", "请提供订单截图");
        failing("Help/gethelpdatails");
        FeedBackChatActivity reply = open(FeedBackChatActivity.class, new Intent().putExtra("have", true)
                .putExtra("FeedBackID", open).putExtra("feedback_type", "兑换问题").putExtra("FeedBack_status", 2));
        ((EditText) reply.findViewById(R.id.edt_chat)).setText("订单号DD2016061200012");
        click(reply.findViewById(R.id.btn_send));
        // The reply is still shown and stored even though loading the thread's earlier messages
        // failed; it lands at index 2 after the two seeded ones.
        waitFor(() -> rows(reply, R.id.chat_listview) == 1);
        assertEquals("订单号DD2016061200012", ((TextView) row(reply, R.id.chat_listview, 0)
                .findViewById(R.id.chat_item_msg_customer)).getText().toString());
        assertEquals("订单号DD2016061200012", backend.state.table("helpmsgs").get(2).getString("msg"));
    }

    @Test
    public void aLongThreadKeepsEachMessageInItsOwnLayoutWhileScrolling() throws Exception {
        State.User user = signIn("13800000001", "secret1");
        int id = thread(user.vid, 5, 2, "问题1", "回复1");
        // Adds 19 more pairs to the seeded pair, for 40 messages alternating user and staff.
        for (int i = 2; i <= 20; i++) {
            message(id, "1", "问题" + i);
            message(id, "2", "回复" + i);
        }
        FeedBackChatActivity chat = open(FeedBackChatActivity.class, new Intent().putExtra("have", true)
                .putExtra("FeedBackID", id).putExtra("feedback_type", "其他问题").putExtra("FeedBack_status", 2));
        waitFor(() -> rows(chat, R.id.chat_listview) == 40);
        ListView view = (ListView) chat.findViewById(R.id.chat_listview);
        // Jumps through the list every four rows. At each stop every visible row must use the
        // layout of its own message: staff rows, at odd positions, have chat_item_msg and user
        // rows do not. This catches a reused view keeping the other layout.
        for (int position = 0; position < 40; position += 4) {
            view.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(view.getChildCount() > 1);
            for (int i = 0; i < view.getChildCount(); i++) {
                boolean staff = (view.getFirstVisiblePosition() + i) % 2 == 1;
                assertEquals(staff, view.getChildAt(i).findViewById(R.id.chat_item_msg) != null);
            }
        }
    }

    @Test
    public void leavingDuringAnUploadClosesItsDialog() throws Exception {
        signIn("13800000001", "secret1");
        // Handler that fails the picture upload only after a delay, so the upload dialog is still
        // open when the activity goes away.
        backend.on("Help/addhelpiccontent", p -> {
            Thread.sleep(2000);
            throw new Exception("server down");
        });
        ActivityController<FeedBackChatActivity> controller = Robolectric.buildActivity(FeedBackChatActivity.class,
                new Intent().putExtra("feedback_type", "其他问题")).setup();
        FeedBackChatActivity chat = controller.get();
        click(chat.findViewById(R.id.btn_chooseimg));
        shadowOf(chat).receiveResult(nextStarted(), Activity.RESULT_OK, picked());
        Dialog upload = ShadowDialog.getLatestDialog();
        assertTrue(upload.isShowing());
        controller.pause().stop().destroy();
        // Destroying the chat must dismiss its upload dialog.
        assertFalse(upload.isShowing());
        // Runs the main looper well past the delay so the late failure is delivered after
        // destruction.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    }

    /** A thread of the user's message and the staff's reply. */
    private int thread(String vid, int helpclass, int status, String msg, String answer) throws Exception {
        // Kept as an int because the chat receives FeedBackID as an int extra; messages store
        // helpid as a string.
        int id = Integer.parseInt(backend.state.nextId());
        backend.state.table("helps").add(new JSONObject().put("id", id).put("vid", vid).put("helpclass", helpclass)
                .put("status", status).put("title", msg).put("ctime", "2016-06-01 10:00"));
        message(id, "1", msg);
        message(id, "2", answer);
        return id;
    }

    private void message(int help, String type, String msg) throws Exception {
        backend.state.table("helpmsgs").add(new JSONObject().put("id", backend.state.nextId())
                .put("helpid", String.valueOf(help)).put("ctime", "2016-06-01 10:05").put("type", type)
                .put("msg", msg).put("helptype", 1));
    }

    private static Intent picked() {
        // A solid 300 by 200 bitmap compressed to PNG stands in for the picked picture.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Registers the bytes under the content URI the result carries, so opening that URI
        // through the content resolver returns this PNG.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return new Intent().setData(uri);
    }

    private static int rows(Activity screen, int list) {
        ListView view = (ListView) screen.findViewById(list);
        return view.getAdapter() == null ? -1 : view.getAdapter().getCount();
    }

    private static View row(Activity screen, int list, int position) {
        ListView view = (ListView) screen.findViewById(list);
        return view.getAdapter().getView(position, null, view);
    }

    private static String status(Activity screen, int position) {
        return ((TextView) row(screen, R.id.feedback_listview, position).findViewById(R.id.feedback_item_status))
                .getText().toString();
    }

    private static Intent tap(Activity screen, int position) throws Exception {
        ListView view = (ListView) screen.findViewById(R.id.feedback_listview);
        view.performItemClick(row(screen, R.id.feedback_listview, position), position, position);
        return nextStarted();
    }
}
