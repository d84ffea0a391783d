package com.zennetia.fortunatepeople;

import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.zennetia.fortunatepeople.controller.RealmController;
import com.zennetia.fortunatepeople.extra.Constants;
import com.android.volley.RequestQueue;
import com.zennetia.fortunatepeople.model.MyVideo;
import com.zennetia.fortunatepeople.network.VolleySingleton;

import java.io.*;
import java.net.URI;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.*;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

/**
 * The app's server for tests, on the address that the build's "fortunatepeople.api" setting names,
 * answering each path as a test sets it and recording what the app sends.
 */
public final class Backend {
    private static MockWebServer server;
    private static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private static final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    private static final Set<Object> volleyRequests = ConcurrentHashMap.newKeySet();
    private static boolean counting;

    /** Clears the answers, the recorded requests and the local videos. */
    public static void start() throws IOException {
        requests.clear();
        answers.clear();
        // A request of an earlier test may never get its answer handled
        volleyRequests.clear();
        for (MyVideo video : new ArrayList<>(RealmController.getInstance().getVideos())) {
            RealmController.getInstance().deleteVideo(video.getTimestamp());
        }
        if (!counting) {
            counting = true;
            VolleySingleton.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    volleyRequests.add(request);
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    volleyRequests.remove(request);
                }
            });
        }
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    requests.add(request);
                    MockResponse answer = answers.get(request.getRequestUrl().encodedPath());
                    return answer != null ? answer : new MockResponse().setResponseCode(404);
                }
            });
            server.start(URI.create(System.getProperty("fortunatepeople.api")).getPort());
        }
    }

    public static String url(String path) {
        return server.url(path).toString();
    }

    public static void answer(String path, String json) {
        answers.put(path, new MockResponse().setHeader("Content-Type", "application/json").setBody(json));
    }

    public static void answer(String path, MockResponse response) {
        answers.put(path, response);
    }

    public static int count(String path) {
        int count = 0;
        for (RecordedRequest request : requests) {
            if (request.getRequestUrl().encodedPath().equals(path)) {
                count++;
            }
        }
        return count;
    }

    /** The latest request to the path, once it has come. */
    public static RecordedRequest request(String path) {
        await(() -> count(path) > 0);
        RecordedRequest found = null;
        for (RecordedRequest request : requests) {
            if (request.getRequestUrl().encodedPath().equals(path)) {
                found = request;
            }
        }
        return found;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until every Volley request has been answered and its answer handled. */
    public static void settle() {
        await(volleyRequests::isEmpty);
    }

    /** The next activity that the app starts of the given class, once it has been started. */
    public static Intent awaitStarted(Class<?> activity) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /** Lets the content resolver answer a query for the Uri with one row whose DATA column is the path. */
    public static void mediaRow(Uri uri, String path) {
        RoboCursor cursor = new RoboCursor() {
            @Override
            public void registerContentObserver(ContentObserver observer) {
            }
        };
        cursor.setColumnNames(Collections.singletonList(MediaStore.MediaColumns.DATA));
        cursor.setResults(new Object[][]{{path}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, cursor);
    }

    public static File file(String name, String content) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
        return file;
    }
}
