/*
 * Lazily builds a single Volley request queue on the application context, so queued requests are
 * not tied to any one activity.
 */
package com.zennetia.fortunatepeople.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zennetia.fortunatepeople.MyApplication;

/**
 * One Volley queue for the whole app, on the application context.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final RequestQueue requestQueue;

    private VolleySingleton() {
        // Requires MyApplication.onCreate to have run, because getAppContext reads the instance
        // set there.
        requestQueue = Volley.newRequestQueue(MyApplication.getAppContext());
    }

    public static VolleySingleton getInstance() {
        // Created on first use only; later calls return the same queue.
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
