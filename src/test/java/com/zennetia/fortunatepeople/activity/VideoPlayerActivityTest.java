/*
 * Robolectric tests that start VideoPlayerActivity with an "absolutePath" extra and read its
 * VideoView through Robolectric's shadow. A local file path must be set as the video path and be
 * playing. A Vimeo page URL must end up on the stream URL named in the config JSON given to
 * Backend.answer.
 */
package com.zennetia.fortunatepeople.activity;

import static com.zennetia.fortunatepeople.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.zennetia.fortunatepeople.Backend;
import com.zennetia.fortunatepeople.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    private static VideoView play(String path) {
        Intent intent = new Intent().putExtra("absolutePath", path);
        // setup() drives the activity through create, start and resume, so the view is read in its
        // shown state.
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get().findViewById(R.id.videoView);
    }

    @Test
    public void localFilePlays() {
        VideoView videoView = play("/sdcard/DCIM/chant.mp4");
        assertEquals("/sdcard/DCIM/chant.mp4", shadowOf(videoView).getVideoPath());
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void vimeoPagePlaysTheStreamThatTheServerNames() {
        String stream = Backend.url("/streams/41-360.mp4");
        answer("/video/41/config", "{\"request\":{\"files\":{\"progressive\":[{\"quality\":\"360p\",\"url\":\"" + stream + "\"}]}}}");
        VideoView videoView = play("https://vimeo.com/41");
        await(() -> stream.equals(shadowOf(videoView).getVideoURIString()));
    }
}
