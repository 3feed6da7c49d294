/*
 * Covers the personal-info screen and the editing screens it starts. Each test signs in a distinct
 * user and checks the result both on screen and on the backend's `State.User` record. `info` opens
 * the screen and waits until the phone field matches the user, which shows the Person/index load
 * has landed before anything is clicked. Screens started for a result are opened by hand from the
 * captured intent, and their result is fed back with `receiveResult`, so each hand-off is checked
 * explicitly. The last two tests make named endpoints fail and expect the network toast, closed
 * progress dialogs, and an unchanged record.
 */
package com.calvolia.bus93.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.Screens;
import com.calvolia.bus93.Tool.MyDate;
import com.calvolia.bus93.Tool.SharedPreference;
import com.calvolia.bus93.login.IndexActivity;
import com.calvolia.bus93.main.MainActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Personal info: name, sex, avatar, passwords, phone, and signing out. */
public class PersonInfoTest extends AppTest {

    private PersonInfoActivity info(State.User user) throws Exception {
        PersonInfoActivity info = open(PersonInfoActivity.class, new Intent());
        waitFor(() -> text(info, R.id.phone).equals(user.phone));
        return info;
    }

    @Test
    public void changesNameAndShowsItOnReturn() throws Exception {
        State.User user = signIn("13800000011", "secret1");
        user.name = "老王";
        PersonInfoActivity info = info(user);
        assertEquals("老王", text(info, R.id.user_nickname));

        click(info.findViewById(R.id.rlyt_person_name));
        // The name screen is started with the current name in the `name` extra and is opened here
        // from that same intent.
        Intent started = nextStarted();
        assertEquals("老王", started.getStringExtra("name"));
        ChangeNameActivity change = open(ChangeNameActivity.class, started);
        ((EditText) change.findViewById(R.id.nickname)).setText("隔壁老王");
        click(change.findViewById(R.id.confirm));
        waitFor(change::isFinishing);
        assertEquals("隔壁老王", user.name);

        // Feeds the finished name screen's result code back, so the info screen reloads and shows
        // the new name.
        shadowOf(info).receiveResult(started, shadowOf(change).getResultCode(), null);
        waitFor(() -> text(info, R.id.user_nickname).equals("隔壁老王"));
    }

    @Test
    public void choosesSex() throws Exception {
        State.User user = signIn("13800000012", "secret1");
        PersonInfoActivity info = info(user);
        click(info.findViewById(R.id.rlyt_sex));
        ((Button) ShadowDialog.getLatestDialog().findViewById(com.xidian.xalertdialog.R.id.btn_wxpay)).performClick();
        toast("修改成功");
        assertEquals("女", user.sex);
    }

    @Test
    public void picturePickedInPopupBecomesAvatar() throws Exception {
        State.User user = signIn("13800000013", "secret1");
        PersonInfoActivity info = info(user);
        click(info.findViewById(R.id.user_logo));
        Intent popupIntent = nextStarted();
        SelectPicPopupWindow popup = open(SelectPicPopupWindow.class, popupIntent);

        click(popup.findViewById(R.id.btn_pick_photo));
        // The gallery pick starts an ACTION_GET_CONTENT intent. The popup stays open until that
        // result arrives, then finishes at once.
        Intent gallery = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertTrue(!popup.isFinishing());
        shadowOf(popup).receiveResult(gallery, Activity.RESULT_OK, Pictures.picked("1"));
        assertTrue(popup.isFinishing());

        // The popup's result code and intent are passed on unchanged; the info screen uploads the
        // picture and saves its URL.
        shadowOf(info).receiveResult(popupIntent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        toast("修改成功");
        JSONObject upload = backend.state.table("uploads").get(0);
        // The saved URL is the one recorded in the backend's uploads table, and its file name is
        // the user's vid followed by a run of digits.
        assertEquals(user.picurl, upload.getString("url"));
        assertTrue(user.picurl.matches("http://img\\.example/logo/" + user.vid + "-\\d+\\.jpg"));
    }

    /**
     * Native graphics make bitmaps hold real pixels, so the avatar's colour can be sampled.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoTakenInPopupBecomesTheAvatarShown() throws Exception {
        State.User user = signIn("13800000018", "secret1");
        PersonInfoActivity info = info(user);
        // Clearing the image cache means the avatar shown afterwards must come from the new
        // upload.
        ImageLoader.getInstance().clearMemoryCache();
        click(info.findViewById(R.id.user_logo));
        Intent popupIntent = nextStarted();
        SelectPicPopupWindow popup = open(SelectPicPopupWindow.class, popupIntent);
        // Mounted external storage is set before the click, and the camera path is then expected
        // to start ACTION_IMAGE_CAPTURE.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(popup.findViewById(R.id.btn_take_photo));
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 160 by 120 bitmap filled with rgb(20, 90, 40) is returned in the `data` extra as the
        // camera photo.
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(20, 90, 40));
        shadowOf(popup).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(popup.isFinishing());

        shadowOf(info).receiveResult(popupIntent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        toast("修改成功");
        // Person/index answers the new logo and the avatar shows the uploaded photo's dark green.
        waitFor(() -> {
            int c = middle(((ImageView) info.findViewById(R.id.user_logo)).getDrawable());
            // Accepts the sample when the summed channel distance is under 24, allowing for
            // scaling and compression. For example, rgb(26, 84, 45) gives 6 + 6 + 5 = 17 and
            // passes.
            return Math.abs(Color.red(c) - 20) + Math.abs(Color.green(c) - 90) + Math.abs(Color.blue(c) - 40) < 24;
        });
    }

    /** The colour at the middle of a drawable drawn 40 pixels square. */
    private static int middle(Drawable shown) {
        // Drawing into a fixed 40 by 40 bitmap and reading pixel (20, 20) samples the centre,
        // whatever size the drawable has.
        Bitmap pixels = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        shown.setBounds(0, 0, 40, 40);
        shown.draw(new Canvas(pixels));
        return pixels.getPixel(20, 20);
    }

    @Test
    public void changesLoginPasswordOnlyWithTheOldOne() throws Exception {
        State.User user = signIn("13800000014", "secret1");
        PersonInfoActivity info = info(user);
        click(info.findViewById(R.id.rlyt_changepassword));
        ChangePasswordActivity change = (ChangePasswordActivity) openNext();
        ((EditText) change.findViewById(R.id.password)).setText("wrong11");
        ((EditText) change.findViewById(R.id.new_password)).setText("newpass1");
        ((EditText) change.findViewById(R.id.new_password_again)).setText("newpass1");
        // A wrong old password is refused, and the stored password stays as it was at sign-in.
        click(change.findViewById(R.id.confirm));
        toast("请确认密码是否输入正确");
        assertEquals("secret1", user.password);

        ((EditText) change.findViewById(R.id.password)).setText("secret1");
        // Only the old password is corrected; the new pair stays from the first attempt.
        click(change.findViewById(R.id.confirm));
        toast("修改成功");
        assertEquals("newpass1", user.password);
        assertTrue(change.isFinishing());
    }

    @Test
    public void changesPhoneWithCodeSentToTheNewOne() throws Exception {
        State.User user = signIn("13800000015", "secret1");
        // A second registered user makes the first number hit the already-registered check.
        backend.state.addUser("13800000099", "other11");
        PersonInfoActivity info = info(user);
        click(info.findViewById(R.id.rlyt_phone));
        ChangePhoneActivity change = (ChangePhoneActivity) openNext();
        EditText phone = (EditText) change.findViewById(R.id.phonenumber);

        phone.setText("13800000099");
        click(change.findViewById(R.id.get));
        toast("该手机号已注册");

        phone.setText("13900000015");
        click(change.findViewById(R.id.get));
        toast("验证码已发送");
        ((EditText) change.findViewById(R.id.verification_code)).setText(backend.lastCode("13900000015"));
        click(change.findViewById(R.id.confirm));
        toast("修改成功");
        assertEquals("13900000015", user.phone);
    }

    @Test
    public void changesPayPassword() throws Exception {
        State.User user = signIn("13800000016", "secret1");
        user.payPassword = "123456";
        PersonInfoActivity info = info(user);
        click(info.findViewById(R.id.rlyt_paypwd));
        ChangePayPwdActivity check = (ChangePayPwdActivity) openNext();
        ((EditText) check.findViewById(R.id.pwd)).setText("123456");
        Intent started = nextStarted();
        assertEquals("123456", started.getStringExtra("pwd"));

        // Each six-digit setText counts as one entry: first the new password, then its
        // confirmation.
        ChangePayPwdInputActivity input = open(ChangePayPwdInputActivity.class, started);
        EditText pwd = (EditText) input.findViewById(R.id.pwd);
        pwd.setText("654321");
        pwd.setText("654320");
        toast("两次密码输入不一致，请重新输入");
        // A mismatch toasts and leaves the stored password unchanged, so the next two entries
        // start over.
        assertEquals("123456", user.payPassword);

        pwd.setText("654321");
        pwd.setText("654321");
        toast("支付密码修改成功");
        assertEquals("654321", user.payPassword);
    }

    @Test
    public void signOutClosesScreensAndNextStartShowsIndex() throws Exception {
        State.User user = signIn("13800000017", "secret1");
        MainActivity main = open(MainActivity.class, new Intent());
        PersonInfoActivity info = info(user);
        // Signing out starts IndexActivity, finishes both screens, and empties the saved
        // preference and vid, so the next launch begins at the index.
        click(info.findViewById(R.id.account_exit));

        assertEquals(IndexActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(info.isFinishing());
        assertEquals("", SharedPreference.get(info));
        assertNull(MyDate.getMyVid());
        assertTrue(Screens.launch() instanceof IndexActivity);
    }

    @Test
    public void failedPhoneChangeClosesDialogAndTells() throws Exception {
        State.User user = signIn("13800000019", "secret1");
        // Both the code request and the phone edit fail. Each must toast and close its dialog, and
        // the phone stays as before.
        failing("Account/phonechang_verificode");
        failing("Person/edituserphone");
        ChangePhoneActivity change = open(ChangePhoneActivity.class, new Intent());
        ((EditText) change.findViewById(R.id.phonenumber)).setText("13900000019");
        click(change.findViewById(R.id.get));
        toast("请检查您的网络状况");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        ((EditText) change.findViewById(R.id.verification_code)).setText("123456");
        click(change.findViewById(R.id.confirm));
        toast("请检查您的网络状况");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("13800000019", user.phone);
    }

    @Test
    public void failedEditsTellTheUser() throws Exception {
        State.User user = signIn("13800000020", "secret1");
        user.payPassword = "123456";
        PersonInfoActivity info = info(user);
        // Each step fails one endpoint and then opens or uses the screen that calls it. Toasts are
        // reset before the action, so each check sees only that action's toast.
        failing("Person/editusersex");
        click(info.findViewById(R.id.rlyt_sex));
        ((Button) ShadowDialog.getLatestDialog().findViewById(com.xidian.xalertdialog.R.id.btn_wxpay)).performClick();
        toast("请检查您的网络状况");

        failing("Person/editusername");
        ChangeNameActivity name = open(ChangeNameActivity.class, new Intent());
        ((EditText) name.findViewById(R.id.nickname)).setText("隔壁老王");
        ShadowToast.reset();
        click(name.findViewById(R.id.confirm));
        toast("请检查您的网络状况");

        failing("Person/edituserpassword");
        ChangePasswordActivity change = open(ChangePasswordActivity.class, new Intent());
        ((EditText) change.findViewById(R.id.password)).setText("secret1");
        ((EditText) change.findViewById(R.id.new_password)).setText("newpass1");
        ((EditText) change.findViewById(R.id.new_password_again)).setText("newpass1");
        ShadowToast.reset();
        click(change.findViewById(R.id.confirm));
        toast("请检查您的网络状况");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        failing("Person/veriftypaypwd");
        ChangePayPwdActivity check = open(ChangePayPwdActivity.class, new Intent());
        ShadowToast.reset();
        ((EditText) check.findViewById(R.id.pwd)).setText("123456");
        // Pay-password verification runs on typing alone, so the toast follows the setText
        // directly.
        toast("请检查您的网络状况");

        failing("Person/edituserpaypwd");
        // Opened with the `pwd` extra that the verify screen would pass.
        ChangePayPwdInputActivity input = open(ChangePayPwdInputActivity.class, new Intent().putExtra("pwd", "123456"));
        EditText pwd = (EditText) input.findViewById(R.id.pwd);
        pwd.setText("654321");
        ShadowToast.reset();
        pwd.setText("654321");
        toast("请检查您的网络状况");
        assertEquals("123456", user.payPassword);

        // Lastly the info screen's own load fails; it must toast and close its loading dialog.
        failing("Person/index");
        ShadowToast.reset();
        open(PersonInfoActivity.class, new Intent());
        toast("请检查您的网络状况");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
