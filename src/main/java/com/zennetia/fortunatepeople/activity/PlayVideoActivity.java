package com.zennetia.fortunatepeople.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.zennetia.fortunatepeople.controller.RealmController;
import com.zennetia.fortunatepeople.extra.L;

import static com.zennetia.fortunatepeople.extra.Constants.PLAY_VIDEO_IDENTIFY;

/**
 * Records a chant with the camera, or picks one from the gallery when PLAY_VIDEO_IDENTIFY is
 * gallery_pick, and keeps it as a local, not yet uploaded video.
 */
public class PlayVideoActivity extends AppCompatActivity {

    static final int VIDEO_CODE = 222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent;
            if ("gallery_pick".equals(getIntent().getStringExtra(PLAY_VIDEO_IDENTIFY))) {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
            } else {
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            }
            startActivityForResult(intent, VIDEO_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != VIDEO_CODE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            RealmController.getInstance().addVideo(getPath(data.getData()), null);
            L.t(this, "Chant saved to the gallery");
            // The gallery is opened anew so that its lists show the new chant
            startActivity(new Intent(this, GalleryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            L.t(this, "No chant was recorded");
        }
        finish();
    }

    /**
     * The file path of a media content Uri, or the path of a file Uri.
     */
    private String getPath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        } finally {
            cursor.close();
        }
    }
}
