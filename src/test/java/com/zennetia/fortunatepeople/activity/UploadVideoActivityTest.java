/*
 * Drives the upload screen for one local video, which setUp stores and passes in by timestamp and
 * path, with its name and location already typed. A successful reply must follow a multipart
 * upload of the file with the token, after which the stored video is marked uploaded and the
 * gallery opens. A refusal keeps the video local and the screen open.
 */
package com.zennetia.fortunatepeople.activity;

import static com.zennetia.fortunatepeople.Backend.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.zennetia.fortunatepeople.Backend;
import com.zennetia.fortunatepeople.R;
import com.zennetia.fortunatepeople.controller.RealmController;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadVideoActivityTest {

    private UploadVideoActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        preferences().edit().putString("token", "t1").apply();
        String path = Backend.file("chant.mp4", "VIDEOBYTES").getPath();
        // addVideo returns the timestamp that identifies the row, and the screen receives it as an
        // extra.
        String timestamp = RealmController.getInstance().addVideo(path, null);
        Intent intent = new Intent().putExtra("timestamp", timestamp).putExtra("filePath", path);
        activity = Robolectric.buildActivity(UploadVideoActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edit_video_name)).setText("Morning chant");
        ((EditText) activity.findViewById(R.id.edit_video_location)).setText("Nairobi");
    }

    @Test
    public void successfulUploadSendsTheFileAndMarksItUploaded() {
        answer("/api/video/upload", "{\"status\":\"true\",\"msg\":\"Video uploaded\"}");
        activity.findViewById(R.id.btn_upload_video).performClick();
        RecordedRequest request = request("/api/video/upload");
        assertEquals("Token t1", request.getHeader("Authorization"));
        String body = request.getBody().readUtf8();
        // The file part carries the file's name and bytes, and the typed name goes in the
        // video_name part.
        assertTrue(body.contains("filename=\"chant.mp4\"") && body.contains("VIDEOBYTES"));
        assertTrue(body.contains("name=\"video_name\"") && body.contains("Morning chant"));
        await(() -> "Video uploaded".equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar must reach 100 after a success.
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals(1, RealmController.getInstance().queryUploadedVideos(true).size());
        awaitStarted(GalleryActivity.class);
    }

    @Test
    public void refusedUploadStaysLocal() {
        // A reply whose status is the string false counts as a refusal, and its msg is still
        // shown.
        answer("/api/video/upload", "{\"status\":\"false\",\"msg\":\"Invalid video\"}");
        activity.findViewById(R.id.btn_upload_video).performClick();
        await(() -> "Invalid video".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, RealmController.getInstance().queryUploadedVideos(false).size());
        // The screen is left open.
        assertFalse(activity.isFinishing());
    }
}
