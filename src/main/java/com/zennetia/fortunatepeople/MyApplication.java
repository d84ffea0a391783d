package com.zennetia.fortunatepeople;

import android.app.Application;
import android.content.Context;

import io.realm.Realm;

/**
 * Holds the application context for the singletons that are reached without one, such as
 * VolleySingleton.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Realm.init(this);
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
