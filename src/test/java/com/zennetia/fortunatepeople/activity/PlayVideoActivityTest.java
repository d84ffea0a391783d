/*
 * Drives the recording screen as it is reached from L's choose dialog: item 0 asks the camera for
 * a video, and item 1 picks one from the gallery. Each test delivers a result to the pending
 * request and then checks the store, the toast and whether the screen finishes.
 */
package com.zennetia.fortunatepeople.activity;

import static com.zennetia.fortunatepeople.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.zennetia.fortunatepeople.Backend;
import com.zennetia.fortunatepeople.controller.RealmController;
import com.zennetia.fortunatepeople.extra.L;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /** Picks the item in L's choose dialog and starts the activity that it asks for. */
    private static PlayVideoActivity choose(int item) {
        // A bare Activity hosts the dialog, and the intent the dialog starts is replayed into a
        // freshly built PlayVideoActivity, because Robolectric does not launch started activities
        // by itself.
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        L.openChooseDialog(gallery);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        Intent intent = awaitStarted(PlayVideoActivity.class);
        return Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
    }

    private static void answer(PlayVideoActivity activity, int resultCode, Intent data) {
        // Takes the pending startActivityForResult intent off the queue and feeds the result to
        // it; it overloads the statically imported answer by parameter types.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
    }

    @Test
    public void cameraRecordingIsSaved() {
        PlayVideoActivity activity = choose(0);
        // Peeking leaves the request queued, so answer can still take it.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        answer(activity, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/chant.mp4")));
        // A file URI is stored by its path, as a video not yet uploaded.
        assertEquals("/sdcard/DCIM/chant.mp4", RealmController.getInstance().queryUploadedVideos(false).get(0).getAbsolutePath());
        awaitStarted(GalleryActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryPickIsSavedByItsFilePath() {
        Uri uri = Uri.parse("content://gallery.example/video/5");
        // The content URI has a media row, and the screen stores that row's path instead of the
        // URI.
        mediaRow(uri, "/sdcard/Movies/picked.mp4");
        PlayVideoActivity activity = choose(1);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        answer(activity, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("/sdcard/Movies/picked.mp4", RealmController.getInstance().getVideos().get(0).getAbsolutePath());
    }

    @Test
    public void cancelledRecordingAddsNothing() {
        PlayVideoActivity activity = choose(0);
        answer(activity, Activity.RESULT_CANCELED, null);
        assertEquals("No chant was recorded", ShadowToast.getTextOfLatestToast());
        assertTrue(RealmController.getInstance().getVideos().isEmpty());
        assertTrue(activity.isFinishing());
    }
}
