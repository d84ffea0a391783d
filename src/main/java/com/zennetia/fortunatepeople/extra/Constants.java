/*
 * Holds shared string values: result markers, the log tag and app name, the preferences file name
 * and an intent extra key.
 */
package com.zennetia.fortunatepeople.extra;

public interface Constants {
    String FAILURE = "failure";
    String SUCCESS = "success";
    String TAG = "Fortunate People";
    String APPNAME = "Fortunate People";
    String SHARED_PREFERENCES_FILE = "fortunatePeopleSharedPreferences";
    String PLAY_VIDEO_IDENTIFY = "PlayVideoActivity";
}
