/*
 * Drives the gallery screen under Robolectric against the test backend, with a token stored before
 * each launch. Each test puts local videos in through the store controller and server videos in
 * through the list reply, then launches the activity. It then switches the pager to a tab and
 * reads or clicks the rows of that tab's list. Tab positions 0, 1 and 2 map to the fragments typed
 * All, Uploaded and Not Uploaded. Server calls are checked through recorded requests, and outcomes
 * through toasts, the store and started intents.
 */
package com.zennetia.fortunatepeople.activity;

import static com.zennetia.fortunatepeople.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennetia.fortunatepeople.Backend;
import com.zennetia.fortunatepeople.R;
import com.zennetia.fortunatepeople.controller.RealmController;
import com.zennetia.fortunatepeople.fragment.GalleryFragment;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * One server row with a Vimeo link and blank coordinates, joined into the list reply, so it is
     * counted in the All and Uploaded tabs.
     */
    private static final String SERVER_VIDEO = "{\"video_id\":\"41\",\"video_url\":\"https://vimeo.com/41\",\"video_name\":\"Chant\",\"latitude\":\"\",\"longitude\":\"\",\"location\":\"Nairobi\"}";

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Stored before any launch, so the list request must carry the Authorization header "Token
        // t1".
        preferences().edit().putString("token", "t1").apply();
    }

    private static GalleryActivity launch(String... serverVideos) {
        // The reply is registered before setup because the screen asks for the list as it starts;
        // with no arguments the list is empty.
        answer("/api/uploaded/video/list", "{\"status\":\"true\",\"list\":[" + String.join(",", serverVideos) + "]}");
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        settle();
        return activity;
    }

    /** The fragment of the tab, once it is shown and its list has been drawn. */
    private static GalleryFragment tab(GalleryActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position);
        // Idling the main looper lets the pager attach the fragment for the new page before the
        // search below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        settle();
        // Position 1, for example, selects the fragment whose type field is Uploaded; if no
        // fragment matches, the pager never built that tab and the test fails with an assertion
        // error.
        String type = new String[]{"All", "Uploaded", "Not Uploaded"}[position];
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryFragment && type.equals(((GalleryFragment) fragment).type)) {
                return (GalleryFragment) fragment;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static RecyclerView list(GalleryFragment fragment) {
        return fragment.getView().findViewById(R.id.video_recyclerview);
    }

    private static void click(GalleryFragment fragment, int row, int button) {
        RecyclerView recyclerView = list(fragment);
        // The list gets a fixed 1000 by 1000 size and a layout pass so its rows are bound; without
        // them the lookup finds no view holder for the row.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1000, 1000);
        recyclerView.findViewHolderForAdapterPosition(row).itemView.findViewById(button).performClick();
    }

    /**
     * Accepts the latest dialog, which must be an AlertDialog, and idles the main looper so the
     * work posted by the click runs before the test checks the result.
     */
    private static void confirmDelete() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void eachTabListsItsVideos() throws Exception {
        RealmController.getInstance().addVideo(Backend.file("local.mp4", "video").getPath(), null);
        GalleryActivity activity = launch(SERVER_VIDEO);
        assertEquals("Token t1", request("/api/uploaded/video/list").getHeader("Authorization"));
        // One local and one server video: All shows both, Uploaded shows the server one and Not
        // Uploaded the local one.
        assertEquals(2, list(tab(activity, 0)).getAdapter().getItemCount());
        assertEquals(1, list(tab(activity, 1)).getAdapter().getItemCount());
        assertEquals(1, list(tab(activity, 2)).getAdapter().getItemCount());
    }

    @Test
    public void emptyTabsShowTheirOwnText() {
        GalleryActivity activity = launch();
        String[] texts = {"You have no chants in the gallery yet. Record your first chant now!",
                "You have no uploaded chants in the gallery yet. Record your chant now and upload it!",
                "You have no offline chants in the gallery yet. Record your chant now!"};
        for (int i = 0; i < 3; i++) {
            assertEquals(texts[i], ((TextView) tab(activity, i).getView().findViewById(R.id.txvDesc)).getText().toString());
        }
    }

    @Test
    public void pullToRefreshReloadsTheServerList() {
        GalleryActivity activity = launch();
        GalleryFragment fragment = tab(activity, 1);
        answer("/api/uploaded/video/list", "{\"status\":\"true\",\"list\":[" + SERVER_VIDEO + "]}");
        fragment.onRefresh();
        await(() -> list(fragment).getAdapter().getItemCount() == 1);
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.swipe_container);
        // These are two malformed replies, a list holding an empty row and a cut-off array. The
        // spinner is switched on first, so it turning off shows that each refresh ended.
        for (String reply : new String[]{"{\"status\":\"true\",\"list\":[{}]}", "["}) {
            swipe.setRefreshing(true);
            answer("/api/uploaded/video/list", reply);
            fragment.onRefresh();
            await(() -> !swipe.isRefreshing());
        }
    }

    @Test
    public void vimeoThumbnailComesFromOembed() {
        answer("/api/oembed.json", "{\"thumbnail_url\":\"" + Backend.url("/thumb/41.png") + "\"}");
        answer("/thumb/41.png", new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(new byte[]{(byte) 0x89, 'P', 'N', 'G'})));
        GalleryActivity activity = launch(SERVER_VIDEO);
        // Laying out the Uploaded list binds the server row, which looks up its thumbnail by its
        // video_url; the thumbnail URL points back at the test server, so the image fetch can be
        // awaited too.
        list(tab(activity, 1)).layout(0, 0, 1000, 1000);
        assertEquals("https://vimeo.com/41", request("/api/oembed.json").getRequestUrl().queryParameter("url"));
        request("/thumb/41.png");
    }

    @Test
    public void playAndUploadOpenTheirScreens() throws Exception {
        String path = Backend.file("local.mp4", "video").getPath();
        String timestamp = RealmController.getInstance().addVideo(path, null);
        GalleryActivity activity = launch();
        GalleryFragment fragment = tab(activity, 2);
        click(fragment, 0, R.id.btnPlay);
        // Row 0 of Not Uploaded is the only local video; Play passes its path as absolutePath, and
        // Upload passes its store timestamp and its path.
        assertEquals(path, awaitStarted(VideoPlayerActivity.class).getStringExtra("absolutePath"));
        click(fragment, 0, R.id.btnUpload);
        Intent upload = awaitStarted(UploadVideoActivity.class);
        assertEquals(timestamp, upload.getStringExtra("timestamp"));
        assertEquals(path, upload.getStringExtra("filePath"));
    }

    @Test
    public void deleteRemovesALocalVideoAndItsFile() throws Exception {
        File file = Backend.file("local.mp4", "video");
        RealmController.getInstance().addVideo(file.getPath(), null);
        GalleryActivity activity = launch();
        click(tab(activity, 2), 0, R.id.btnDelete);
        confirmDelete();
        assertEquals("Chant deleted successfully", ShadowToast.getTextOfLatestToast());
        // The row is gone from the store and the file from disk.
        assertEquals(0, RealmController.getInstance().getVideos().size());
        assertFalse(file.exists());
    }

    @Test
    public void deleteAsksTheServerForAVimeoVideoThenReloads() throws Exception {
        answer("/api/delete/video", "{\"status\":\"true\",\"msg\":\"Video deleted\"}");
        GalleryActivity activity = launch(SERVER_VIDEO);
        // Counted before the delete, so a later count above it shows the list was fetched again
        // after the server confirmed.
        int loads = count("/api/uploaded/video/list");
        click(tab(activity, 1), 0, R.id.btnDelete);
        confirmDelete();
        // The server video is deleted by its video_id alone, sent as JSON.
        assertEquals("{\"video_id\":\"41\"}", request("/api/delete/video").getBody().readUtf8());
        await(() -> "Video deleted".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> count("/api/uploaded/video/list") > loads);
    }

    @Test
    public void localRowWhoseFileIsGoneIsDropped() {
        RealmController.getInstance().addVideo("/gone/chant.mp4", null);
        // A stored path with no file behind it is neither listed nor kept in the store.
        assertEquals(0, list(tab(launch(), 0)).getAdapter().getItemCount());
        assertTrue(RealmController.getInstance().getVideos().isEmpty());
    }

    @Test
    public void drawerTakesTheUserToResetPassword() {
        GalleryActivity activity = launch();
        ListView drawerList = activity.findViewById(R.id.fragment_navigation_drawer);
        // Drawer item 1 leads to the reset password screen.
        shadowOf(drawerList).performItemClick(1);
        awaitStarted(ResetPasswordActivity.class);
    }
}
