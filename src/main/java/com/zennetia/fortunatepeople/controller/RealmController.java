/*
 * Wraps one shared Realm for storing and editing MyVideo records, each keyed by the creation-time
 * string that addVideo returns. Callers get the object through getInstance, read videos through
 * the query methods, and pass that key back to updateVideo and deleteVideo. Each write runs inside
 * its own begin/commit transaction on the same Realm.
 */
package com.zennetia.fortunatepeople.controller;

import com.zennetia.fortunatepeople.model.MyVideo;

import io.realm.Realm;
import io.realm.RealmResults;

import java.sql.Timestamp;
import java.util.Objects;

public class RealmController {
    /**
     * Created lazily on the first getInstance call and reused after that, so every caller shares
     * one Realm.
     */
    private static RealmController instance;
    private final Realm realm;

    private RealmController() {
        realm = Realm.getDefaultInstance();
    }

    public static RealmController getInstance() {
        if (instance == null) {
            instance = new RealmController();
        }
        return instance;
    }

    public RealmResults<MyVideo> getVideos() {
        return realm.where(MyVideo.class).findAll();
    }

    /**
     * Returns null when no record has this timestamp, and updateVideo relies on that.
     */
    private MyVideo getVideo(String timestamp) {
        return realm.where(MyVideo.class).equalTo("timestamp", timestamp).findFirst();
    }

    /**
     * Returns the records whose isUploaded flag equals the argument; false gives the local videos
     * not yet uploaded.
     */
    public RealmResults<MyVideo> queryUploadedVideos(boolean isUploaded) {
        return realm.where(MyVideo.class).equalTo("isUploaded", isUploaded).findAll();
    }

    public String addVideo(String absolutePath, String location) {
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        String timestampString = timestamp.toString();
        realm.beginTransaction();
        // The timestamp string is passed as the primary key and also reused as the initial name,
        // in java.sql.Timestamp's text form "yyyy-mm-dd hh:mm:ss.f".
        MyVideo video = realm.createObject(MyVideo.class, timestampString);
        video.setAbsolutePath(absolutePath);
        video.setUploaded(false);
        video.setName(timestampString);
        if (location != null) {
            video.setLocation(location);
        }
        realm.commitTransaction();
        return timestampString;
    }

    /**
     * Update video with specified parameter values
     */

    public void updateVideo(String timestamp, Boolean uploaded, String location, String name) {
        MyVideo video = getVideo(timestamp);

        // if video is null return
        if (video == null) {
            return;
        }
        // Null arguments leave their field unchanged, so a call with only uploaded set changes
        // just the flag.
        realm.beginTransaction();
        if (location != null) {
            video.setLocation(location);
        }
        if (name != null) {
            video.setName(name);
        }
        if (uploaded != null) {
            video.setUploaded(uploaded);
        }
        realm.commitTransaction();
    }

    public void deleteVideo(String timestamp) {
        // Throws NullPointerException when no video has this timestamp, before any transaction is
        // opened.
        MyVideo video = Objects.requireNonNull(getVideo(timestamp));
        realm.beginTransaction();
        video.deleteFromRealm();
        realm.commitTransaction();
    }
}
