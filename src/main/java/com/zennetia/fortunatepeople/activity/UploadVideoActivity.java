/*
 * Uploads a local chant file as a multipart POST together with the name and location the user
 * enters, then records the result in Realm. A click checks the name, disables the button and
 * starts a background thread. That thread builds the entity, sends each transferred byte count to
 * the UI thread as a percentage, and executes the request with the saved token. The response body
 * goes back to the UI thread, where onUploadResponse either marks the local row uploaded and
 * reopens the gallery, or re-enables the button so the user can retry.
 */
package com.zennetia.fortunatepeople.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennetia.fortunatepeople.R;
import com.zennetia.fortunatepeople.controller.RealmController;
import com.zennetia.fortunatepeople.extra.AndroidMultiPartEntity;
import com.zennetia.fortunatepeople.extra.L;
import com.zennetia.fortunatepeople.extra.UrlLinks;

import io.sentry.core.Sentry;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import static com.zennetia.fortunatepeople.extra.Constants.SHARED_PREFERENCES_FILE;

/**
 * Uploads a local chant ("timestamp" and "filePath" extras) with a name and a location, showing
 * the progress, and marks it uploaded once the server has it.
 */
public class UploadVideoActivity extends AppCompatActivity {

    ProgressBar progressBar;
    TextView txtPercentage;
    EditText editVideoName, editVideoLocation;
    Button btnUpload;
    String timestamp, filePath;
    /**
     * Holds the length of the whole multipart body, set once all parts are added. The progress
     * callback divides by it, so it must be set before the transfer starts.
     */
    long totalSize = 0;
    SharedPreferences sharedPreferences;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video);
        mContext = UploadVideoActivity.this;
        sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
        // timestamp is the Realm key of the local row that is updated after success; filePath
        // names the file that is sent.
        timestamp = getIntent().getStringExtra("timestamp");
        filePath = getIntent().getStringExtra("filePath");
        progressBar = findViewById(R.id.progressBar);
        txtPercentage = findViewById(R.id.txtPercentage);
        editVideoName = findViewById(R.id.edit_video_name);
        editVideoLocation = findViewById(R.id.edit_video_location);
        btnUpload = findViewById(R.id.btn_upload_video);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required; an empty location is sent as an empty text part.
                if (editVideoName.getText().toString().trim().isEmpty()) {
                    editVideoName.setError("please enter chant name");
                    editVideoName.requestFocus();
                } else {
                    uploadVideo(editVideoName.getText().toString().trim(), editVideoLocation.getText().toString().trim());
                }
            }
        });
    }

    private void uploadVideo(final String name, final String location) {
        // Stays disabled for the whole upload, so a second tap cannot start another thread. It is
        // enabled again only on the failure paths.
        btnUpload.setEnabled(false);
        progressBar.setProgress(0);
        // The HTTP call blocks, so it runs off the main thread, and views are touched only inside
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpPost httpPost = new HttpPost(UrlLinks.VIDEO_UPLOAD);
                    // When no token is saved, the header holds just the "Token " prefix followed
                    // by an empty value.
                    httpPost.addHeader("Authorization", "Token " + sharedPreferences.getString("token", ""));
                    AndroidMultiPartEntity entity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {
                        @Override
                        public void transferred(final long num) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // num is the running byte count. For example, 512000 of
                                    // 2048000 bytes gives 0.25 * 100 = 25%. The float cast keeps
                                    // the division from truncating to zero before the
                                    // multiplication.
                                    int percent = (int) ((num / (float) totalSize) * 100);
                                    progressBar.setProgress(percent);
                                    txtPercentage.setText(percent + "%");
                                }
                            });
                        }
                    });
                    entity.addPart("video", new FileBody(new File(filePath)));
                    entity.addPart("video_name", new StringBody(name, ContentType.create("text/plain", StandardCharsets.UTF_8)));
                    entity.addPart("location", new StringBody(location, ContentType.create("text/plain", StandardCharsets.UTF_8)));
                    // Read after all three parts are added, so the percentage covers the text
                    // parts as well as the file.
                    totalSize = entity.getContentLength();
                    httpPost.setEntity(entity);

                    // A response with any status code reaches this point; success is decided later
                    // by parsing the body on the UI thread.
                    HttpResponse response = new DefaultHttpClient().execute(httpPost);
                    final String body = EntityUtils.toString(response.getEntity());
                    Log.e("VIDEO_UPLOAD", "->" + body);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUploadResponse(body, name, location);
                        }
                    });
                } catch (final Exception e) {
                    // I/O and HTTP failures end here, and the button is enabled again so the user
                    // can retry.
                    e.printStackTrace();
                    Sentry.captureException(e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            L.t(mContext, "Some error occurred. Please try again later");
                            btnUpload.setEnabled(true);
                        }
                    });
                }
            }
        }).start();
    }

    private void onUploadResponse(String body, String name, String location) {
        try {
            JSONObject response = new JSONObject(body);
            // Only a "status" whose text is "true", in any case, counts as success. optString
            // returns an empty string when the key is missing, so a missing status counts as
            // failure.
            if (response.optString("status").equalsIgnoreCase("true")) {
                // Stores the entered location and name on the local row found by timestamp and
                // flags it as uploaded.
                RealmController.getInstance().updateVideo(timestamp, true, location, name);
                L.t(mContext, response.optString("msg", "Chant uploaded"));
                // The gallery is opened anew so that its lists show the upload
                startActivity(new Intent(mContext, GalleryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return;
            }
            // The failure message falls back from "msg" to "detail" and then to the raw body.
            L.t(mContext, response.optString("msg", response.optString("detail", body)));
        } catch (Exception e) {
            e.printStackTrace();
            Sentry.captureException(e);
            L.t(mContext, "Some error occurred. Please try again later");
        }
        // Reached on every path except success, which returns early.
        btnUpload.setEnabled(true);
    }
}
