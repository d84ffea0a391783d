package com.zennetia.fortunatepeople.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A recorded chant. Local rows are keyed by the timestamp of their recording; rows built from the
 * server's list carry its video_id and a Vimeo page URL as absolutePath.
 */
public class MyVideo extends RealmObject {
    @PrimaryKey
    private String timestamp;
    private String absolutePath;
    private boolean isUploaded;
    private String name;
    private String location;
    private String latitude;
    private String longitude;
    private String video_id;

    public String getTimestamp() {
        return timestamp;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }
}
