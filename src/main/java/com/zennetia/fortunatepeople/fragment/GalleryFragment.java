/*
 * Shows a two-column grid of videos that merges a server list of uploaded videos with local Realm
 * records not yet uploaded, filtered by the "type" argument. Building the view starts an
 * asynchronous fetch of UPLOADED_VIDEOS. Every outcome of that request (success, bad JSON or
 * network error) stops the refresh spinner and calls getVideos. getVideos rebuilds myVideoList,
 * removes local records whose files are gone, hands the list to the adapter, and shows the
 * empty-state message when nothing remains. Pull-to-refresh repeats the same path.
 */
package com.zennetia.fortunatepeople.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennetia.fortunatepeople.R;
import com.zennetia.fortunatepeople.activity.GalleryActivity;
import com.zennetia.fortunatepeople.adapter.VideoAdapter;
import com.zennetia.fortunatepeople.controller.RealmController;
import com.zennetia.fortunatepeople.extra.L;
import com.zennetia.fortunatepeople.model.MyVideo;
import com.zennetia.fortunatepeople.network.VolleySingleton;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;
import static com.zennetia.fortunatepeople.extra.Constants.SHARED_PREFERENCES_FILE;
import static com.zennetia.fortunatepeople.extra.UrlLinks.UPLOADED_VIDEOS;

public class GalleryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    SharedPreferences sharedPreferences;
    /**
     * Set only from the arguments bundle, and later methods call equalsIgnoreCase on it, so a
     * fragment must be made through newInstance or the first list build throws. The values
     * "Uploaded" and "Not Uploaded" each select a filter; any other value shows both kinds.
     */
    public String type;
    RealmController realmController;
    List<MyVideo> myVideoList = new ArrayList<>();
    /**
     * Filled only from the server response and kept between refreshes; a response without "status"
     * leaves the previous contents in place.
     */
    List<MyVideo> uploadedList = new ArrayList<>();
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RelativeLayout containerNoVideoFound;
    TextView txvDesc;
    Context context;
    VideoAdapter videoAdapter;
    /**
     * Points at the most recently created instance so other code can reach it without holding a
     * reference.
     */
    @SuppressLint("StaticFieldLeak")
    public static GalleryFragment galleryFragment;


    public static GalleryFragment newInstance(String type) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        realmController = RealmController.getInstance();
        // Saved here for the adapter, the grid layout and the toasts shown from request callbacks.
        this.context = getContext();
        galleryFragment = this;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        sharedPreferences = Objects.requireNonNull(getActivity()).getSharedPreferences(SHARED_PREFERENCES_FILE, MODE_PRIVATE);
        mRecyclerView = view.findViewById(R.id.video_recyclerview);
        containerNoVideoFound = view.findViewById(R.id.noVideoContainer);
        txvDesc = view.findViewById(R.id.txvDesc);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        setupRecyclerView();
        return view;
    }

    @Override
    public void onRefresh() {
        getVideoList();
        // This runs as soon as the request is queued, before its response arrives, so it reflects
        // the list as it stood; the response path checks again through getVideos.
        isVideoListEmpty();
    }

    private void setupRecyclerView() {
        // init the recyclerview
        mRecyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        videoAdapter = new VideoAdapter(context);
        mRecyclerView.setAdapter(videoAdapter);
        // The adapter must exist before this call, because every response path ends in getVideos,
        // which hands the list to videoAdapter.
        getVideoList();
        isVideoListEmpty();
    }

    public void refreshData() {
        // Depends on GalleryActivity.galleryActivity having been set.
        GalleryActivity.galleryActivity.refreshActivity();
    }

    private void getVideoList() {


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                UPLOADED_VIDEOS,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("Response", "UPLOADED_VIDEOS->" + response.toString());
                    // When "status" is present the server list is cleared even if the status is
                    // not "true", so a "false" status shows no uploaded videos. Without "status",
                    // the "detail" message is toasted and the old list stays.
                    if (response.has("status")) {
                        uploadedList.clear();
                        if (response.getString("status").equalsIgnoreCase("true") && response.has("list")) {

                            JSONArray jsonArray = response.getJSONArray("list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each item must carry all six keys. A missing key throws, leaves
                                // the items read so far in uploadedList, and falls to the catch
                                // block, which still rebuilds the grid.
                                JSONObject data = jsonArray.getJSONObject(i);
                                MyVideo video = new MyVideo();
                                video.setLongitude(data.getString("longitude"));
                                video.setAbsolutePath(data.getString("video_url"));
                                video.setLatitude(data.getString("latitude"));
                                video.setName(data.getString("video_name"));
                                video.setVideo_id(data.getString("video_id"));
                                video.setLocation(data.getString("location"));
                                uploadedList.add(video);

                            }

                            Log.e("VideoSize", "Server->" + uploadedList.size());
                        }
                    } else {
                        // If "detail" is also absent this throws, and the catch block takes over.
                        L.t(context, response.getString("detail"));
                    }

                    mSwipeRefreshLayout.setRefreshing(false);
                    getVideos();


                } catch (Exception e) {
                    e.printStackTrace();
                    mSwipeRefreshLayout.setRefreshing(false);
                    getVideos();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                L.t(context, "Some error occurred. Please try again later");
                mSwipeRefreshLayout.setRefreshing(false);
                getVideos();
            }
        }) {
            // Set access token also considered as a Header request
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Sends the token saved in preferences; with none saved, the header is just "Token
                // ".
                headers.put("Authorization", "Token " + sharedPreferences.getString("token", ""));
                return headers;
            }
        };
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * The list is built first, so that the check sees the current rows. Local entries whose files
     * have disappeared are then deleted from Realm, and the list is rebuilt.
     */
    public void getVideos() {
        // update recycler view
        fetchVideosFromRealm();
        cleanNonExistingVideos();
        fetchVideosFromRealm();
        videoAdapter.setMyVideos(myVideoList);
        isVideoListEmpty();
    }

    public void fetchVideosFromRealm() {
        // Example: with 3 server videos and 2 local records not yet uploaded, "Uploaded" shows the
        // 3, "Not Uploaded" shows the 2, and any other type shows all 5, server videos first.
        if (type.equalsIgnoreCase("Uploaded")) {
            myVideoList.clear();
            myVideoList.addAll(uploadedList);
        } else if (type.equalsIgnoreCase("Not Uploaded")) {
            // Unlike the other branches, this replaces the list with the Realm query result
            // instead of copying into the existing list.
            myVideoList = RealmController.getInstance().queryUploadedVideos(false);

        } else {
            myVideoList.clear();
            myVideoList.addAll(uploadedList);
            if (RealmController.getInstance().queryUploadedVideos(false).size() > 0) {
                myVideoList.addAll(RealmController.getInstance().queryUploadedVideos(false));
            }
        }

    }

    public boolean cleanNonExistingVideos() {
        boolean allFilesExist = true;
        for (int i = 0; i < myVideoList.size(); i++) {
            // Paths containing "vimeo.com" are server videos and skip the file check; every other
            // path is treated as a local file.
            if (!myVideoList.get(i).getAbsolutePath().contains("vimeo.com")) {
                File temp = new File(myVideoList.get(i).getAbsolutePath());
                if (!temp.exists()) {
                    // delete from realm
                    allFilesExist = false;
                    // Records are looked up by timestamp, so deletion goes through deleteVideo,
                    // which throws if no record has that timestamp.
                    RealmController.getInstance().deleteVideo(myVideoList.get(i).getTimestamp());
                }
            } else {
                allFilesExist = false;
            }
        }
        // True only when each entry is a local path whose file exists; any vimeo entry or missing
        // file makes it false.
        return allFilesExist;
    }

    @SuppressLint("SetTextI18n")
    public void isVideoListEmpty() {
        if (myVideoList.size() == 0) {
            mRecyclerView.setVisibility(View.INVISIBLE);
            containerNoVideoFound.setVisibility(View.VISIBLE);
            if (type.equalsIgnoreCase("Uploaded")) {
                txvDesc.setText("You have no uploaded chants in the gallery yet. Record your chant now and upload it!");
            } else if (type.equalsIgnoreCase("Not Uploaded")) {
                txvDesc.setText("You have no offline chants in the gallery yet. Record your chant now!");
            } else {
                txvDesc.setText("You have no chants in the gallery yet. Record your first chant now!");
            }
            // The empty-state message is chosen by type, matched without regard to case as in
            // fetchVideosFromRealm. The swipe container is removed from the layout while the list
            // is empty and shown again once videos exist.
            mSwipeRefreshLayout.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            containerNoVideoFound.setVisibility(View.INVISIBLE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }


}
