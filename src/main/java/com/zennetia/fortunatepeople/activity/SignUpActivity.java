/*
 * A sign-in and registration screen that switches one layout between two forms, sends the filled
 * form to the server, and on a successful sign-in opens GalleryActivity. On creation, a stored
 * "token" skips straight to GalleryActivity; otherwise decideLoginOrRegisterForm picks the form
 * from the "isRegister" extra and later from the toggle. A profile image comes back through
 * onActivityResult, which sets filePath and the preview. onSignUpClick validates the fields and
 * calls signInOrRegister, which posts a multipart form with OkHttp. A sign-in reply carrying a
 * token is saved to SharedPreferences, and then startApp uses Volley with that token to fetch and
 * store the profile before opening the gallery.
 */
package com.zennetia.fortunatepeople.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennetia.fortunatepeople.R;
import com.zennetia.fortunatepeople.extra.ImageHelper;
import com.zennetia.fortunatepeople.extra.L;
import com.zennetia.fortunatepeople.extra.UrlLinks;
import com.zennetia.fortunatepeople.network.VolleySingleton;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.github.lizhangqu.coreprogress.ProgressHelper;
import io.github.lizhangqu.coreprogress.ProgressUIListener;
import io.sentry.core.Sentry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import static com.zennetia.fortunatepeople.extra.Constants.SHARED_PREFERENCES_FILE;

public class SignUpActivity extends AppCompatActivity {

    /**
     * The activity itself, used wherever a Context is needed: toasts, dialogs, drawables, colors
     * and the image helpers.
     */
    Context context = SignUpActivity.this;
    private LinearLayout forgotPasswordContainer;
    private TextInputLayout confirmPasswordContainer;
    private ToggleButton btnSignInUp;
    private Button btnSignUp;
    private EditText editTextPassword, editTextConfirmPassword, editTextEmail;
    private EditText editCountry, editFirstName, editLastName, editUserName;
    TextView txvSignInUp;
    ImageView titleImage;
    FloatingActionButton fbEdit;
    /**
     * Stays empty until an image is picked. The registration check in onSignUpClick needs it to be
     * non-empty, and signInOrRegister attaches the file only if this path exists on disk.
     */
    String filePath = "";

    /**
     * Request code for the image chooser. onActivityResult does not compare it, so every result it
     * receives is handled as an image pick.
     */
    final int TAKE_PHOTO_CODE = 111;
    /**
     * Holds "token", which is read at startup and by startApp's headers, plus the profile fields
     * that startApp writes.
     */
    SharedPreferences sharedPreferences;
    /**
     * Must match the code checked in onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "token" key reads as "", so only a stored non-empty token sends the user on to
        // GalleryActivity.
        sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        if (!token.equalsIgnoreCase("")) {
            startActivity(new Intent(context, GalleryActivity.class));
            finish();
        }
        // Must run before the findViewById calls below, because they look views up in this layout.
        setContentView(R.layout.activity_sign_up);

        btnSignUp = findViewById(R.id.btnSignUp);
        txvSignInUp = findViewById(R.id.txvSignInUpMsg);
        editTextPassword = findViewById(R.id.edittext_password);
        editTextConfirmPassword = findViewById(R.id.edittext_confirm_password);
        editTextEmail = findViewById(R.id.edittext_email);
        confirmPasswordContainer = findViewById(R.id.confirmPasswordContainer);
        titleImage = findViewById(R.id.title_image);
        fbEdit = findViewById(R.id.fbEdit);
        editUserName = findViewById(R.id.edit_user_name);
        editFirstName = findViewById(R.id.edit_first_name);
        editLastName = findViewById(R.id.edit_last_name);
        editCountry = findViewById(R.id.edit_country);
        btnSignInUp = findViewById(R.id.toggleButtonLoginRegister);
        forgotPasswordContainer = findViewById(R.id.forgotPasswordContainer);

        // The extra defaults to true, so an intent without it opens the registration form. This
        // call needs every view found above, since it touches all of them.
        decideLoginOrRegisterForm(getIntent().getBooleanExtra("isRegister", true));

        // The pencil button is only visible in the registration form, so images can only be picked
        // there.
        fbEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageSelectorDialog();
            }
        });


    }

    public void showImageSelectorDialog() {

        // Offer every camera app alongside the gallery picker
        List<Intent> cameraIntents = new ArrayList<Intent>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = getPackageManager();
        // One explicit intent per camera activity that answers ACTION_IMAGE_CAPTURE, so each
        // appears as a separate choice. If no camera is installed, only the gallery is offered.
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            cameraIntents.add(intent);
        }
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);

        String title = "Select image using";
        Intent chooserIntent = Intent.createChooser(galleryIntent, title);
        // EXTRA_INITIAL_INTENTS puts the camera intents in the chooser list ahead of the gallery
        // targets.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, TAKE_PHOTO_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Two result shapes are handled. A gallery pick gives a content Uri in getData(). A
            // camera launched without an output Uri gives no data Uri but a Bitmap under the
            // "data" extra, which is handed to L.getImageUri to obtain a Uri. Both branches then
            // resolve a file path for upload.
            if (resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                if (selectedImage == null) {
                    // If there are no extras, requireNonNull throws and the catch below shows an
                    // error. A null data intent fails the same way.
                    Bitmap photo = (Bitmap) Objects.requireNonNull(data.getExtras()).get("data");
                    selectedImage = L.getImageUri(context, photo);
                    filePath = getRealPathFromURI(selectedImage);
                    Log.e("FilePath11", "->" + filePath);
                } else {
                    filePath = getRealPathFromURI(selectedImage);
                    Log.e("FilePath22", "->" + filePath);

                }
                // The preview is decoded from the Uri rather than from filePath. If
                // getRealPathFromURI threw above, this line is skipped and filePath keeps its
                // earlier value.
                Bitmap chosenImageBitmap = ImageHelper.handleSamplingAndRotationBitmap(this, context, selectedImage, null);
                titleImage.setImageBitmap(chosenImageBitmap);
            } else {
                L.t(context, "Failed to get image.");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Sentry.captureException(e);
            L.t(context, "Can't get image.");
        }
    }

    /**
     * Hands the current email text to PasswordRecoveryActivity. In the sign-in form the email
     * field is hidden and was cleared by decideLoginOrRegisterForm, so the extra is whatever that
     * field now holds.
     */
    public void onForgotPasswordClick(View view) {
        Intent i = new Intent(this, PasswordRecoveryActivity.class);
        i.putExtra("email", editTextEmail.getText().toString());
        startActivity(i);
    }

    public void onSignUpClick(View view) {
        // A checked toggle means registration, the same meaning decideLoginOrRegisterForm gives
        // it.
        boolean isRegister = btnSignInUp.isChecked();

        // The keyboard is hidden only if some view has focus, using the window token of the
        // clicked view.
        View focused = getCurrentFocus();
        if (focused != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        boolean callApi = false;
        // Checks run in a fixed order, and only the first failing one sets an error. For example,
        // with both user name and email empty, only the user name field shows an error. The image
        // is checked before any text field.
        if (isRegister) {
            if (filePath.isEmpty()) {
                L.t(context, "please select image");
            } else if (editUserName.getText().toString().isEmpty()) {
                editUserName.setError("please enter user name");
            } else if (editFirstName.getText().toString().isEmpty()) {
                editFirstName.setError("please enter first name");
            } else if (editLastName.getText().toString().isEmpty()) {
                editLastName.setError("please enter last name");
            } else if (editTextEmail.getText().toString().isEmpty()) {
                editTextEmail.setError("please enter email");
            } else if (editTextPassword.getText().toString().isEmpty()) {
                editTextPassword.setError("please enter password");
            } else if (!editTextConfirmPassword.getText().toString().equals(editTextPassword.getText().toString())) {
                editTextConfirmPassword.setError("Password & confirm password are not same");
            } else if (editCountry.getText().toString().isEmpty()) {
                editCountry.setError("please enter country");
            } else {
                callApi = true;
            }
        } else {
            // Sign-in needs only the user name and password; the hidden fields are ignored.
            if (editUserName.getText().toString().isEmpty()) {
                editUserName.setError("please enter user name");
            } else if (editTextPassword.getText().toString().isEmpty()) {
                editTextPassword.setError("please enter password");
            } else {
                callApi = true;
            }
        }
        // Exceptions thrown while the request is being set up are logged to Sentry here. Network
        // errors arrive later in signInOrRegister's callbacks.
        if (callApi) {
            try {
                if (isRegister) {
                    signInOrRegister(UrlLinks.SIGNUP, true);
                } else {
                    signInOrRegister(UrlLinks.SIGNIN, isRegister);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Sentry.captureException(e);
            }
        }
    }

    /**
     * Fetches the signed-in user's profile with Volley. It must run after the token is stored,
     * because getHeaders reads it from preferences when the request is sent. On status "true" it
     * copies the profile fields into preferences, sets isProfilePicSent and opens GalleryActivity.
     */
    public void startApp() {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.GET,
                UrlLinks.USERINFO, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", "USERINFO->" + response.toString());
                            if (response.has("status")) {
                                // A status other than "true" falls through with no message and no
                                // navigation.
                                if (response.getString("status").equalsIgnoreCase("true")) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // Each field is optional. A missing key or a JSON null leaves
                                    // the stored value unchanged. getString turns numbers into
                                    // text, so a video_count of 5 is stored as "5".
                                    if (response.has("name") && !response.isNull("name")) {
                                        editor.putString("name", response.getString("name"));
                                    }
                                    if (response.has("country") && !response.isNull("country")) {
                                        editor.putString("country", response.getString("country"));
                                    }
                                    if (response.has("username") && !response.isNull("username")) {
                                        editor.putString("username", response.getString("username"));
                                    }
                                    if (response.has("pic") && !response.isNull("pic")) {
                                        editor.putString("pic", response.getString("pic"));
                                    }
                                    if (response.has("email") && !response.isNull("email")) {
                                        editor.putString("email", response.getString("email"));
                                    }

                                    if (response.has("video_count") && !response.isNull("video_count")) {
                                        editor.putString("video_count", response.getString("video_count"));
                                    }

                                    if (response.has("chants") && !response.isNull("chants")) {
                                        editor.putString("chants", response.getString("chants"));
                                    }

                                    editor.putBoolean("isProfilePicSent", true);
                                    editor.apply();
                                    // NEW_TASK together with CLEAR_TASK removes this activity and
                                    // its back stack, so Back does not return to the sign-in form.
                                    Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                                    // set the new task and clear flags
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);

                                }
                            } else {
                                // A reply without "status" shows its "detail". If "detail" is also
                                // missing, getString throws and the catch only logs it.
                                L.t(context, response.getString("detail"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Sentry.captureException(e);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, network or HTTP, shows the same generic message.
                L.t(context, "Some error occurred. Please try again later");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Token " + sharedPreferences.getString("token", ""));
                return headers;
            }
        };

        // Queued on the shared Volley queue; the listeners above run on the main thread.
        VolleySingleton.getInstance().getRequestQueue().add(jsonObjReq);
    }

    @Override
    protected void onResume() {
        // Runs every time the activity comes to the foreground, so the dialog comes back until all
        // five permissions checked in checkPermissions are granted.
        super.onResume();
        if (!checkPermissions()) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Permission Request");
            // Cannot be dismissed by tapping outside, so the user must either request the
            // permissions or leave, because Cancel finishes the activity.
            alertDialog.setCancelable(false);
            alertDialog.setMessage("This app needs location,storage and,contact permission.");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions();
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.show();
        }
    }

    protected void requestPermissions() {
        // The same five permissions that checkPermissions tests. Their order fixes the indices in
        // grantResults.
        ActivityCompat.requestPermissions(SignUpActivity.this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE,
        }, RequestPermissionCode);
    }

    public boolean checkPermissions() {
        int read = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int write = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int finelocation = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);

        int recordAudio = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        int readPhone = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        // True only when all five are granted; a single denial brings back the dialog in onResume.
        return read == PackageManager.PERMISSION_GRANTED &&
                write == PackageManager.PERMISSION_GRANTED &&
                finelocation == PackageManager.PERMISSION_GRANTED &&
                recordAudio == PackageManager.PERMISSION_GRANTED &&
                readPhone == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults follows the order of the array passed in requestPermissions, so indices 0
        // to 4 are read, write, fine location, audio and phone state.
        if (requestCode == RequestPermissionCode && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
            if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            }
            if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            }
            if (grantResults[3] == PackageManager.PERMISSION_GRANTED) {
            }
            if (grantResults[4] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    public void onSignInUpClick(View view) {
        // Rebuilds the form to match the toggle's new state. Switching clears every field.
        if (btnSignInUp != null)
            decideLoginOrRegisterForm(btnSignInUp.isChecked());
    }


    /**
     * Posts the form as multipart to url and shows a loading dialog for the whole exchange. OkHttp
     * calls back on a background thread, so UI work goes through runOnUiThread. Every exit path
     * tries to hide the dialog. isRegister decides both which fields are sent and how the reply is
     * read.
     */
    private void signInOrRegister(String url, Boolean isRegister) {
        final ProgressDialog loadingDialog = L.showDialog(context);
        try {
            // Media type for the profile picture part. It is parsed from a wildcard, not taken
            // from the file.
            MediaType MEDIA_TYPE = MediaType.parse("image/*");

            // A fresh client is built for each call, with connect, write and read timeouts of 600
            // seconds, which is ten minutes.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(600, TimeUnit.SECONDS)
                    .writeTimeout(600, TimeUnit.SECONDS)
                    .readTimeout(600, TimeUnit.SECONDS)
                    .build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);

            final MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            // Registration sends seven trimmed text fields plus "profilepic" when the file exists.
            // Sign-in sends only the trimmed username and password.
            if (isRegister) {
                builder.addFormDataPart("username", editUserName.getText().toString().trim());
                builder.addFormDataPart("first_name", editFirstName.getText().toString().trim());
                builder.addFormDataPart("last_name", editLastName.getText().toString().trim());
                builder.addFormDataPart("email", editTextEmail.getText().toString().trim());
                builder.addFormDataPart("password", editTextPassword.getText().toString().trim());
                builder.addFormDataPart("confirmpassword", editTextConfirmPassword.getText().toString().trim());
                builder.addFormDataPart("country", editCountry.getText().toString().trim());
                if (!filePath.isEmpty()) {
                    File file = new File(filePath);
                    // If the path no longer points to a file, the request goes out without
                    // "profilepic" and no error is shown.
                    if (file.exists()) {
                        builder.addFormDataPart("profilepic", file.getName(), RequestBody.create(MEDIA_TYPE, file));
                    }
                }
            } else {
                builder.addFormDataPart("username", editUserName.getText().toString().trim());
                builder.addFormDataPart("password", editTextPassword.getText().toString().trim());
            }

            RequestBody requestBody = builder.build();

            // Wraps the body so upload progress is reported. Only the finish event does anything,
            // and it just writes a log line.
            RequestBody progressRequestBody = ProgressHelper.withProgress(requestBody, new ProgressUIListener() {

                @Override
                public void onUIProgressStart(long totalBytes) {
                    super.onUIProgressStart(totalBytes);
                }

                @Override
                public void onUIProgressFinish() {
                    super.onUIProgressFinish();
                    Log.e("TAG", "onUIProgressFinish:");

                }

                @Override
                public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                }
            });
            requestBuilder.post(progressRequestBody);

            Call call = client.newCall(requestBuilder.build());

            // enqueue returns at once, so this method ends before any reply. The dialog is closed
            // in the callbacks below.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                    Log.e("TAG", "=============onFailure===============");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                e.printStackTrace();
                                L.hideDialog(loadingDialog);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Sentry.captureException(e);
                                L.hideDialog(loadingDialog);
                            }
                        }
                    });
                    e.printStackTrace();
                    L.hideDialog(loadingDialog);

                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull final okhttp3.Response response) {
                    Log.e("TAG", "=============onResponse===============");

                    try {
                        // Reads the whole body as text. A null body makes requireNonNull throw,
                        // and the outer catch hides the dialog. The HTTP status code is not
                        // checked, so error replies are parsed the same way as successes.
                        String str_response = Objects.requireNonNull(response.body()).string();
                        if (!str_response.equalsIgnoreCase("")) {
                            // The body may carry the auth token, so only its size is logged
                            Log.e("TAG_RES******", "length=" + str_response.length());


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    L.hideDialog(loadingDialog);
                                    // Sign-in reply: a "token" key means success, and anything
                                    // else is shown as an error message.
                                    if (!isRegister) {
                                        try {
                                            final JSONObject obj = new JSONObject(str_response);
                                            if (obj.has("token")) {
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                // apply() updates the in-memory preferences at once,
                                                // so startApp's getHeaders already sees this token
                                                // even before it is written to disk.
                                                editor.putString("token", obj.getString("token"));
                                                editor.putString("username", editUserName.getText().toString().trim());
                                                editor.apply();

                                                startApp();

                                            } else {
                                                // Without "non_field_errors" the raw reply is shown.
                                                if (obj.has("non_field_errors") && obj.getJSONArray("non_field_errors").length() > 0)
                                                    L.t(context, obj.getJSONArray("non_field_errors").getString(0));

                                                else {
                                                    L.t(context, str_response);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Sentry.captureException(e);
                                        }
                                    } else {
                                        // Registration reply: status "true" shows "msg" and
                                        // switches to the sign-in form. That switch clears every
                                        // field, so the user types the credentials again.
                                        try {
                                            final JSONObject obj = new JSONObject(str_response);
                                            if (obj.has("status")) {
                                                if (obj.getString("status").equalsIgnoreCase("true")) {
                                                    L.t(context, obj.getString("msg"));
                                                    decideLoginOrRegisterForm(false);
                                                } else {
                                                    // Any other status shows the raw reply text.
                                                    L.t(context, str_response);
                                                }
                                            } else {
                                                if (obj.has("non_field_errors") && obj.getJSONArray("non_field_errors").length() > 0)
                                                    L.t(context, obj.getJSONArray("non_field_errors").getString(0));

                                                else {
                                                    L.t(context, str_response);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Sentry.captureException(e);
                                        }
                                    }
                                }
                            });

                        } else {
                            // An empty body only closes the dialog, and no message is shown.
                            L.hideDialog(loadingDialog);
                        }
                    } catch (Exception e) {
                        // Reaching this means reading or handling the body failed; the error goes
                        // to Sentry and the dialog is closed.
                        e.printStackTrace();
                        Sentry.captureException(e);
                        L.hideDialog(loadingDialog);
                    }
                }

            });


        } catch (Exception e1) {
            // Errors while building the request, such as creating the file body, end up here
            // before anything is sent.
            e1.printStackTrace();
            Sentry.captureException(e1);
            L.hideDialog(loadingDialog);
        }
    }

    /**
     * Reads the DATA column of the first row. loadInBackground runs on the calling thread, here
     * the UI thread. A provider that gives no path throws, so filePath keeps its earlier value.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no DATA
            // column. A null cursor throws NullPointerException on this line.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The result of moveToFirst is not checked, so an empty cursor makes getString throw.
            // Like a null value caught by requireNonNull, that exception goes to the caller's
            // catch.
            cursor.moveToFirst();
            String result = cursor.getString(column_index);
            return Objects.requireNonNull(result);
        } finally {
            // Closes the cursor whether the path is returned or an exception is thrown.
            cursor.close();
        }
    }


    /**
     * isRegister true shows the registration form and false the sign-in form. The toggle is set
     * first so it always matches the form shown.
     */
    @SuppressLint({"SetTextI18n", "RestrictedApi"})
    public void decideLoginOrRegisterForm(boolean isRegister) {
        // Setting the toggle here keeps isChecked in step when the form is chosen from the intent
        // or after registration succeeds, not only when the user taps it.
        btnSignInUp.setChecked(isRegister);
        if (isRegister) {
            btnSignUp.setText(getString(R.string.sign_up));
            btnSignUp.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.my_button_green));
            txvSignInUp.setText("NEW USER");
            txvSignInUp.setTextColor(ContextCompat.getColor(context, R.color.color_brown));
            confirmPasswordContainer.setVisibility(View.VISIBLE);
            forgotPasswordContainer.setVisibility(View.GONE);
            editUserName.setVisibility(View.VISIBLE);
            editFirstName.setVisibility(View.VISIBLE);
            editLastName.setVisibility(View.VISIBLE);
            editCountry.setVisibility(View.VISIBLE);
            fbEdit.setVisibility(View.VISIBLE);
            editTextEmail.setVisibility(View.VISIBLE);

            // Both branches clear the text, focus and errors of all seven fields, so a switch
            // drops all input and any old error marks. filePath is not reset, so a previously
            // chosen image still passes the check in onSignUpClick after the preview goes back to
            // the default drawable.
            editUserName.setText("");
            editFirstName.setText("");
            editLastName.setText("");
            editCountry.setText("");
            editTextConfirmPassword.setText("");
            editTextPassword.setText("");
            editTextEmail.setText("");

            editUserName.clearFocus();
            editFirstName.clearFocus();
            editLastName.clearFocus();
            editCountry.clearFocus();
            editTextConfirmPassword.clearFocus();
            editTextPassword.clearFocus();
            editTextEmail.clearFocus();

            editUserName.setError(null);
            editFirstName.setError(null);
            editLastName.setError(null);
            editCountry.setError(null);
            editTextConfirmPassword.setError(null);
            editTextPassword.setError(null);
            editTextEmail.setError(null);


            // Replaces any chosen profile preview with the registration header image.
            titleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.reg));
            L.setStatusBarColor(SignUpActivity.this, ContextCompat.getColor(context, R.color.color_brown));
            L.setBackgroundDrawable(btnSignUp, ContextCompat.getDrawable(context, R.drawable.my_button_green));
        } else {
            // Sign-in keeps only the user name and password visible, the two fields that
            // onSignUpClick checks and signInOrRegister sends for sign-in.
            btnSignUp.setText(R.string.sign_in);
            confirmPasswordContainer.setVisibility(View.GONE);
            forgotPasswordContainer.setVisibility(View.VISIBLE);
            // The user name stays visible because sign-in authenticates by username, not by email.
            editUserName.setVisibility(View.VISIBLE);
            editFirstName.setVisibility(View.GONE);
            editLastName.setVisibility(View.GONE);
            editCountry.setVisibility(View.GONE);
            editTextEmail.setVisibility(View.GONE);
            fbEdit.setVisibility(View.GONE);

            editUserName.setText("");
            editFirstName.setText("");
            editLastName.setText("");
            editCountry.setText("");
            editTextConfirmPassword.setText("");
            editTextPassword.setText("");
            editTextEmail.setText("");

            editUserName.clearFocus();
            editFirstName.clearFocus();
            editLastName.clearFocus();
            editCountry.clearFocus();
            editTextConfirmPassword.clearFocus();
            editTextPassword.clearFocus();
            editTextEmail.clearFocus();

            editUserName.setError(null);
            editFirstName.setError(null);
            editLastName.setError(null);
            editCountry.setError(null);
            editTextConfirmPassword.setError(null);
            editTextPassword.setError(null);
            editTextEmail.setError(null);
            // The label, header image, status bar and button colors change together, so the two
            // modes stay visually distinct.
            txvSignInUp.setText("EXISTING USER");
            txvSignInUp.setTextColor(ContextCompat.getColor(context, R.color.color_pale_voilet_red));
            titleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.login));
            L.setStatusBarColor(SignUpActivity.this, ContextCompat.getColor(context, R.color.color_pale_voilet_red));
            L.setBackgroundDrawable(btnSignUp, ContextCompat.getDrawable(context, R.drawable.my_button_blue));
        }
    }

    public void onPrivacyPolicyClick(View view) {
        // Opens the privacy policy link in whatever app handles ACTION_VIEW. If no app can handle
        // it, startActivity throws ActivityNotFoundException, which is not caught here.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(UrlLinks.PRIVACY_POLICY));
        startActivity(intent);
    }
}
