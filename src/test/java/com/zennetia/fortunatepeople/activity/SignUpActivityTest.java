/*
 * Drives the sign up screen, which holds a registration form and a sign-in form switched by a
 * toggle button. Tests cover the stored-token shortcut to the gallery, the toggle, the order of
 * the registration checks and choosing a profile picture. They also cover the multipart
 * registration post, a sign-in that stores the token and profile in preferences, the forgot
 * password and privacy links, and the permission dialog shown at launch. Fields are filled by id
 * with type, errors are read with error, and server replies come from the test backend.
 */
package com.zennetia.fortunatepeople.activity;

import static com.zennetia.fortunatepeople.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import com.zennetia.fortunatepeople.Backend;
import com.zennetia.fortunatepeople.R;
import com.zennetia.fortunatepeople.extra.UrlLinks;

import java.io.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    private static SignUpActivity launch() {
        return Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void storedTokenOpensGallery() {
        // With a token already stored, launching goes straight to the gallery and finishes the
        // sign up screen.
        preferences().edit().putString("token", "t1").apply();
        SignUpActivity activity = launch();
        awaitStarted(GalleryActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toggleSwitchesFormsAndClearsFields() {
        SignUpActivity activity = launch();
        // The registration form shows first; the toggle hides the first name field, shows the
        // forgot password link, clears what was typed and relabels the button SIGN IN.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_first_name).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.forgotPasswordContainer).getVisibility());
        type(activity, R.id.edit_user_name, "ann");
        activity.findViewById(R.id.toggleButtonLoginRegister).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.edit_first_name).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forgotPasswordContainer).getVisibility());
        assertEquals("", ((EditText) activity.findViewById(R.id.edit_user_name)).getText().toString());
        assertEquals("SIGN IN", ((TextView) activity.findViewById(R.id.btnSignUp)).getText().toString());
        activity.findViewById(R.id.toggleButtonLoginRegister).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_first_name).getVisibility());
    }

    @Test
    public void registrationMarksTheFirstFailingField() {
        SignUpActivity activity = launch();
        View signUp = activity.findViewById(R.id.btnSignUp);
        // The image is checked before any field, and its failure is reported by toast rather than
        // on a field.
        signUp.performClick();
        assertEquals("please select image", ShadowToast.getTextOfLatestToast());
        // Setting filePath directly passes the image check without going through the picker.
        activity.filePath = "/chosen.png";
        signUp.performClick();
        assertEquals("please enter user name", error(activity, R.id.edit_user_name));
        type(activity, R.id.edit_user_name, "ann");
        // First and last names are filled here, so the next expected error is on the email field.
        type(activity, R.id.edit_first_name, "Ann");
        type(activity, R.id.edit_last_name, "Lee");
        signUp.performClick();
        assertEquals("please enter email", error(activity, R.id.edittext_email));
        type(activity, R.id.edittext_email, "ann@example.com");
        type(activity, R.id.edittext_password, "pw1");
        type(activity, R.id.edittext_confirm_password, "pw2");
        signUp.performClick();
        // A password mismatch is marked on the confirm field.
        assertEquals("Password & confirm password are not same", error(activity, R.id.edittext_confirm_password));
        type(activity, R.id.edittext_confirm_password, "pw1");
        signUp.performClick();
        assertEquals("please enter country", error(activity, R.id.edit_country));
        // None of the failing submits reached the server.
        assertEquals(0, count("/api/registration"));
    }

    @Test
    public void chosenImageSetsPreviewAndPath() throws Exception {
        File image = Backend.file("face.png", "PNGDATA");
        Uri uri = Uri.parse("content://gallery.example/images/7");
        // The media row gives the URI a file path, and the stream supplier gives the resolver
        // bytes to read for the preview.
        mediaRow(uri, image.getPath());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream("PNGDATA".getBytes()));

        SignUpActivity activity = launch();
        activity.findViewById(R.id.fbEdit).performClick();
        // The edit button opens a chooser and waits for its result.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(image.getPath(), activity.filePath);
        assertTrue(((ImageView) activity.findViewById(R.id.title_image)).getDrawable() instanceof BitmapDrawable);
        Uri noPath = Uri.parse("content://gallery.example/images/8");
        // A media row with no path makes the screen reject the pick with a toast and keep the
        // earlier filePath.
        mediaRow(noPath, null);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(noPath));
        assertEquals("Can't get image.", ShadowToast.getTextOfLatestToast());
        assertEquals(image.getPath(), activity.filePath);
    }

    @Test
    public void registrationPostsFieldsAndImageThenShowsSignIn() throws Exception {
        answer("/api/registration", "{\"status\":\"true\",\"msg\":\"Registration successful\"}");
        SignUpActivity activity = launch();
        activity.filePath = Backend.file("face.png", "PNGDATA").getPath();
        type(activity, R.id.edit_user_name, "ann");
        type(activity, R.id.edit_first_name, "Ann");
        type(activity, R.id.edit_last_name, "Lee");
        type(activity, R.id.edittext_email, "ann@example.com");
        type(activity, R.id.edittext_password, "pw1");
        type(activity, R.id.edittext_confirm_password, "pw1");
        type(activity, R.id.edit_country, "Kenya");
        activity.findViewById(R.id.btnSignUp).performClick();
        // The body is multipart: country as a plain part, and the image as profilepic with its
        // file name and bytes.
        String body = request("/api/registration").getBody().readUtf8();
        assertTrue(body.contains("name=\"country\"") && body.contains("Kenya"));
        assertTrue(body.contains("name=\"profilepic\"; filename=\"face.png\"") && body.contains("PNGDATA"));
        await(() -> "Registration successful".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful registration the test expects the toggle to be unchecked.
        assertFalse(((ToggleButton) activity.findViewById(R.id.toggleButtonLoginRegister)).isChecked());
    }

    /**
     * Switches to the sign-in form and submits a user name and password; replies for auth and
     * profile must be registered before this is called.
     */
    private static SignUpActivity signIn() {
        SignUpActivity activity = launch();
        activity.findViewById(R.id.toggleButtonLoginRegister).performClick();
        type(activity, R.id.edit_user_name, "ann");
        type(activity, R.id.edittext_password, "pw1");
        activity.findViewById(R.id.btnSignUp).performClick();
        return activity;
    }

    @Test
    public void signInSavesTokenLoadsProfileAndOpensGallery() {
        answer("/api/auth", "{\"token\":\"t1\"}");
        answer("/api/user/profile", "{\"status\":\"true\",\"name\":\"Ann Lee\",\"country\":\"Kenya\",\"username\":\"ann\",\"pic\":null,\"email\":\"ann@example.com\",\"video_count\":2,\"chants\":\"2\"}");
        signIn();
        awaitStarted(GalleryActivity.class);
        // The profile request is sent with the token from the auth reply.
        assertEquals("Token t1", request("/api/user/profile").getHeader("Authorization"));
        assertEquals("t1", preferences().getString("token", ""));
        assertEquals("Ann Lee", preferences().getString("name", ""));
        // video_count arrives as a JSON number and is kept as the string "2"; a null pic is not
        // written at all.
        assertEquals("2", preferences().getString("video_count", ""));
        assertFalse(preferences().contains("pic"));
    }

    @Test
    public void refusedSignInShowsTheServersMessage() {
        answer("/api/auth", "{\"non_field_errors\":[\"Unable to log in with provided credentials.\"]}");
        signIn();
        await(() -> "Unable to log in with provided credentials.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-in stores no token, so the empty default comes back.
        assertEquals("", preferences().getString("token", ""));
    }

    @Test
    public void forgotPasswordOpensRecoveryWithTheEmail() {
        SignUpActivity activity = launch();
        type(activity, R.id.edittext_email, "ann@example.com");
        activity.findViewById(R.id.txvForgotPassword).performClick();
        // The typed email is passed on as the email extra.
        assertEquals("ann@example.com", awaitStarted(PasswordRecoveryActivity.class).getStringExtra("email"));
    }

    @Test
    public void privacyPolicyOpensItsPage() {
        SignUpActivity activity = launch();
        activity.findViewById(R.id.txvPrivacyPolicy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The link opens with ACTION_VIEW on the URL held in UrlLinks.
        assertEquals(UrlLinks.PRIVACY_POLICY, intent.getDataString());
    }

    @Test
    public void permissionDialogShowsUntilAllFiveAreGranted() {
        SignUpActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is showing right after launch, before any permission is granted.
        assertTrue(dialog.isShowing());
        ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // Accepting asks for five permissions at once.
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // With all five granted, a new launch shows no dialog, so the latest dialog is still the
        // first one.
        launch();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
