/*
 * Exercises the video store through its singleton controller in one ordered test: add, update,
 * query, update of an unknown timestamp, then delete. Each step builds on the state the earlier
 * ones leave, so the assertions must stay in this order.
 */
package com.zennetia.fortunatepeople;

import static org.junit.Assert.*;

import com.zennetia.fortunatepeople.controller.RealmController;
import com.zennetia.fortunatepeople.model.MyVideo;

import io.realm.RealmResults;

import org.junit.Test;

public class RealmControllerTest {

    @Test
    public void videosAreAddedUpdatedQueriedAndDeleted() {
        RealmController realm = RealmController.getInstance();
        // The assertions below expect this result to follow later writes without being queried
        // again.
        RealmResults<MyVideo> local = realm.queryUploadedVideos(false);
        String timestamp = realm.addVideo("/sdcard/DCIM/chant.mp4", null);
        assertEquals(timestamp, local.get(0).getTimestamp());
        realm.updateVideo(timestamp, true, "Nairobi", "Morning chant");
        assertTrue(local.isEmpty());
        assertEquals("/sdcard/DCIM/chant.mp4", realm.queryUploadedVideos(true).get(0).getAbsolutePath());
        realm.updateVideo("2000-01-01 00:00:00.0", false, null, null);
        assertEquals(1, realm.getVideos().size());
        realm.deleteVideo(timestamp);
        assertTrue(realm.getVideos().isEmpty());
        assertThrows(NullPointerException.class, () -> realm.deleteVideo(timestamp));
        realm.deleteVideo(realm.addVideo("/sdcard/DCIM/next.mp4", null));
    }
}
