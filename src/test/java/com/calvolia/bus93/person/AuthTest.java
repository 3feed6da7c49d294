/*
 * Drives merchant verification from the person tab. `tapAuth` opens whichever screen the app
 * chooses after Auth/validate. That is the company form when the user has no row in the backend's
 * `auth` table, and a state screen once a row exists. Forms are filled field by field, and
 * pictures arrive through `pick`, which answers the picker intent the form started. Submission is
 * then checked both on screen and in the stored row. `refused` seeds a rejected row so the
 * resubmit paths start from a state screen. `failing` makes a named endpoint error, to check that
 * dialogs close and the network toast shows.
 */
package com.calvolia.bus93.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calvolia.bus93.AppTest;
import com.calvolia.bus93.main.MainActivity;
import com.calvolia.stubs.backend.State;
import com.dorrobex.A6984896363788.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Verification: Auth/validate routes to the form or the state screen; forms submit through Auth/add. */
public class AuthTest extends AppTest {

    /** Taps auth on the person tab and opens the screen it starts. */
    private Activity tapAuth() throws Exception {
        // Starts from the main screen, because the auth entry sits on the tab shown after clicking
        // `profit`.
        MainActivity main = open(MainActivity.class, new Intent());
        click(main.findViewById(R.id.profit));
        click(main.findViewById(R.id.auth));
        return openNext();
    }

    private static void pick(Activity form, int picture) throws Exception {
        // Clicking a picture view starts a picker. The form then receives `Pictures.picked` with
        // RESULT_OK for that exact intent, so the image goes through the form's own result
        // handling.
        click(form.findViewById(picture));
        shadowOf(form).receiveResult(nextStarted(), Activity.RESULT_OK, Pictures.picked(String.valueOf(picture)));
    }

    private JSONObject refused(State.User user, String type) throws Exception {
        // Builds a refused row: `b_state` "2" with a `reject` reason and all four picture fields.
        // The tests pass type "1" for a company row, which routes to AuthNowCompanyActivity, and
        // "2" for a person row, which routes to AuthNowPersonActivity.
        JSONObject row = new JSONObject().put("id", "1").put("vid", user.vid).put("type", type).put("company", "张三")
                .put("phone", "13800000000").put("tax_number", "91110000123456789X").put("b_state", "2")
                .put("reject", "照片不清晰").put("license_pic", "http://img.example/auth/a.jpg")
                .put("food_pic", "http://img.example/auth/b.jpg").put("frontcard_pic", "http://img.example/auth/c.jpg")
                .put("concard_pic", "http://img.example/auth/d.jpg");
        backend.state.table("auth").add(row);
        return row;
    }

    @Test
    public void companyFormSubmittedShowsPending() throws Exception {
        State.User user = signIn("13800000021", "secret1");
        AuthCompanyActivity form = (AuthCompanyActivity) tapAuth();
        // The `person` button starts the person form, checked by class name only. Auth is then
        // tapped again for a fresh company form to fill in.
        click(form.findViewById(R.id.person));
        assertEquals(AuthPersonActivity.class.getName(), nextStarted().getComponent().getClassName());
        form = (AuthCompanyActivity) tapAuth();
        ((EditText) form.findViewById(R.id.company)).setText("某某餐饮有限公司");
        ((EditText) form.findViewById(R.id.tax_number)).setText("91110000123456789X");
        ((EditText) form.findViewById(R.id.phone)).setText("13800000021");
        // Both company pictures are picked before confirming, and the form submits through
        // Auth/add.
        pick(form, R.id.license_pic);
        pick(form, R.id.food_pic);
        click(form.findViewById(R.id.confirm));

        // Submission opens the company state screen directly. It loads the row, shows it pending
        // and hides confirm, so nothing can be resent from there.
        Activity now = openNext();
        assertEquals(AuthNowCompanyActivity.class, now.getClass());
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(now, R.id.status).equals("审核中"));
        assertEquals("某某餐饮有限公司", text(now, R.id.personname));
        assertEquals("91110000123456789X", text(now, R.id.tax_number));
        assertEquals(View.INVISIBLE, now.findViewById(R.id.confirm).getVisibility());
        // The new row belongs to the signed-in user and carries `b_state` "1", which the screen
        // shows as pending.
        JSONObject row = backend.state.table("auth").get(0);
        assertEquals(user.vid, row.getString("vid"));
        assertEquals("1", row.getString("b_state"));
    }

    @Test
    public void refusedCompanyResubmitsThroughTheForm() throws Exception {
        refused(signIn("13800000022", "secret1"), "1");
        // With a refused company row, tapping auth goes to the state screen instead of the form
        // and toasts the refusal.
        Activity now = tapAuth();
        assertEquals(AuthNowCompanyActivity.class, now.getClass());
        assertEquals("认证未通过", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(now, R.id.status).equals("未通过"));
        assertEquals("照片不清晰", text(now, R.id.reject));
        // Confirm on a refused state screen starts the company form for resubmission.
        click(now.findViewById(R.id.confirm));
        assertEquals(AuthCompanyActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void refusedPersonResubmitsAndWaitsAgain() throws Exception {
        State.User user = signIn("13800000023", "secret1");
        JSONObject old = refused(user, "2");
        Activity now = tapAuth();
        assertEquals(AuthNowPersonActivity.class, now.getClass());
        waitFor(() -> text(now, R.id.nowstatus).equals("未通过"));
        // The person state screen works the same way: once the refusal has loaded, confirm leads
        // to the person form.
        click(now.findViewById(R.id.confirm));

        AuthPersonActivity form = (AuthPersonActivity) openNext();
        ((EditText) form.findViewById(R.id.personname)).setText("张三");
        ((EditText) form.findViewById(R.id.phone)).setText("13800000023");
        pick(form, R.id.frontcard_pic);
        pick(form, R.id.concard_pic);
        click(form.findViewById(R.id.confirm));
        // The pending screen loads asynchronously, so the status is awaited before the other
        // fields are read.
        Activity pending = openNext();
        waitFor(() -> text(pending, R.id.nowstatus).equals("审核中"));
        // The phone line is built from the submitted phone number.
        assertEquals("帐号为13800000023 默认密码为123456", text(pending, R.id.phone));
        // Resubmitting replaces rather than adds: the table still holds one row, now back at
        // `b_state` "1".
        assertEquals(1, backend.state.table("auth").size());
        assertEquals("1", backend.state.table("auth").get(0).getString("b_state"));

        // A pending verification cannot be sent again.
        AuthPersonActivity again = open(AuthPersonActivity.class, new Intent());
        ((EditText) again.findViewById(R.id.personname)).setText("张三");
        ((EditText) again.findViewById(R.id.phone)).setText("13800000023");
        pick(again, R.id.frontcard_pic);
        pick(again, R.id.concard_pic);
        // While that row is pending, a second complete submission is refused with its own toast.
        click(again.findViewById(R.id.confirm));
        waitFor(() -> "认证审核中，请勿重复提交".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void stateScreensTellAFailedLoad() throws Exception {
        refused(signIn("13800000024", "secret1"), "2");
        // Only the content load fails. Each state screen still opens, then must drop its loading
        // dialog and show the network toast.
        failing("Auth/content");
        open(AuthNowPersonActivity.class, new Intent());
        toast("请检查您的网络状况");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cleared between the two screens so the second toast check cannot pass on the first
        // screen's toast.
        ShadowToast.reset();
        open(AuthNowCompanyActivity.class, new Intent());
        toast("请检查您的网络状况");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedSubmitClosesTheDialogAndTells() throws Exception {
        signIn("13800000025", "secret1");
        // With Auth/add failing, the dialog must close, the toast must show and the table must
        // stay empty.
        failing("Auth/add");
        AuthPersonActivity form = open(AuthPersonActivity.class, new Intent());
        ((EditText) form.findViewById(R.id.personname)).setText("张三");
        ((EditText) form.findViewById(R.id.phone)).setText("13800000025");
        pick(form, R.id.frontcard_pic);
        pick(form, R.id.concard_pic);
        // Reset after picking, so no toast from the picture step can satisfy the check.
        ShadowToast.reset();
        click(form.findViewById(R.id.confirm));
        toast("请检查您的网络状况");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, backend.state.table("auth").size());
    }
}
