/*
 * Drives the reset password screen, built fresh before each test with a token already stored.
 * Tests fill the three fields, press the reset button, then read the error on a field, the request
 * the server got, or the toast. Other tests cover the home button toggling the drawer, back
 * finishing with a cancelled result, and the record button showing a dialog.
 */
package com.zennetia.fortunatepeople.activity;

import static com.zennetia.fortunatepeople.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennetia.fortunatepeople.Backend;
import com.zennetia.fortunatepeople.R;

import java.time.Duration;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    private ResetPasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Stored before setup so the reset request can send it as "Token t1".
        preferences().edit().putString("token", "t1").apply();
        activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Presses reset and returns the error now set on the given field, or null if that field has
     * none.
     */
    private CharSequence submitAndGetError(int id) {
        activity.findViewById(R.id.btn_reset_password).performClick();
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void validationErrorsFollowScreenOrder() {
        // Each error shows only once the fields before it are filled: email, then password, then
        // confirm, then the check that password and confirm match.
        assertEquals("please enter email", submitAndGetError(R.id.edit_email_reset));
        type(R.id.edit_email_reset, "ann@example.com");
        assertEquals("please enter password", submitAndGetError(R.id.edit_password_reset));
        type(R.id.edit_password_reset, "new1");
        assertEquals("please enter confirm password", submitAndGetError(R.id.edit_confirm_password_reset));
        type(R.id.edit_confirm_password_reset, "new2");
        assertEquals("Password & confirm password are not same", submitAndGetError(R.id.edit_confirm_password_reset));
        // No failed validation reaches the server.
        assertEquals(0, count("/api/reset/password"));
    }

    @Test
    public void validFormPostsWithTheTokenAndShowsARefusal() throws Exception {
        answer("/api/reset/password", "{\"non_field_errors\":[\"This email is not yours\"]}");
        type(R.id.edit_email_reset, "ann@example.com");
        type(R.id.edit_password_reset, "new1");
        type(R.id.edit_confirm_password_reset, "new1");
        activity.findViewById(R.id.btn_reset_password).performClick();
        RecordedRequest request = request("/api/reset/password");
        assertEquals("Token t1", request.getHeader("Authorization"));
        // The body is JSON with the keys email, password and confirmpassword.
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("ann@example.com", body.getString("email"));
        assertEquals("new1", body.getString("password"));
        assertEquals("new1", body.getString("confirmpassword"));
        // The refusal is shown from the first entry of non_field_errors.
        await(() -> "This email is not yours".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the drawer's slide, which moves only as the screen is drawn. */
    private void slide() {
        // Twenty steps of 50 ms give one second of clock, each followed by a draw of the whole
        // window onto a bitmap of the window's size.
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
        }
    }

    @Test
    public void homeTogglesTheDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // The first press opens the drawer and reports the item as handled; the second press
        // closes it.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        slide();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        slide();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void backFinishesCancelled() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back must leave RESULT_CANCELED as the result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void recordButtonOpensTheChooseDialog() {
        activity.findViewById(R.id.btnRecord).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title is looked up by the appcompat id because the dialog is the support
        // AlertDialog.
        assertEquals("Select Chant From", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    }
}
