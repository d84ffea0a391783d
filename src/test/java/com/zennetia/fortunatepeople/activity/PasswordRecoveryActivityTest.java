/*
 * Drives the password recovery screen under Robolectric against the test backend. The email extra
 * fills in the field, and the send button posts the email as JSON. The toast then shows either the
 * msg field of the reply or the first entry of non_field_errors. An empty email is stopped on the
 * field with no request made.
 */
package com.zennetia.fortunatepeople.activity;

import static com.zennetia.fortunatepeople.Backend.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.zennetia.fortunatepeople.Backend;
import com.zennetia.fortunatepeople.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    private static PasswordRecoveryActivity launch(String email) {
        return Robolectric.buildActivity(PasswordRecoveryActivity.class, new Intent().putExtra("email", email)).setup().get();
    }

    @Test
    public void typedEmailIsSentAndTheServersMessageShown() throws Exception {
        answer("/api/forget/password", "{\"msg\":\"A reset link has been sent to your email\"}");
        PasswordRecoveryActivity activity = launch("ann@example.com");
        // The extra fills the field before anything is typed.
        assertEquals("ann@example.com", ((EditText) activity.findViewById(R.id.edit_email_recovery)).getText().toString());
        activity.findViewById(R.id.btn_send_reset_link).performClick();
        // The body holds only the email key.
        assertEquals("{\"email\":\"ann@example.com\"}", request("/api/forget/password").getBody().readUtf8());
        await(() -> "A reset link has been sent to your email".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyEmailIsRefused() {
        PasswordRecoveryActivity activity = launch("");
        activity.findViewById(R.id.btn_send_reset_link).performClick();
        assertEquals("please enter email", ((EditText) activity.findViewById(R.id.edit_email_recovery)).getError());
        // Zero recorded calls shows that validation stops before the network.
        assertEquals(0, count("/api/forget/password"));
    }

    @Test
    public void unknownEmailShowsTheRefusal() {
        // The refusal text comes from the first element of non_field_errors, not from msg.
        answer("/api/forget/password", "{\"non_field_errors\":[\"No user with this email\"]}");
        launch("nobody@example.com").findViewById(R.id.btn_send_reset_link).performClick();
        await(() -> "No user with this email".equals(ShadowToast.getTextOfLatestToast()));
    }
}
