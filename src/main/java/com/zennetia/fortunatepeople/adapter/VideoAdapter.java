/*
 * Binds a list of MyVideo records to RecyclerView rows, each with a thumbnail and play, upload and
 * delete buttons. A record whose path contains "vimeo.com" is treated as a server-hosted video,
 * and any other path as a local file. That split decides how the thumbnail loads, which activity a
 * button opens and how deletion happens. Local deletes go through RealmController and the
 * filesystem, while server deletes and Vimeo thumbnails are Volley requests on the VolleySingleton
 * queue. The "token" entry from shared preferences authorizes the server delete.
 */
package com.zennetia.fortunatepeople.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zennetia.fortunatepeople.R;
import com.zennetia.fortunatepeople.activity.GalleryActivity;
import com.zennetia.fortunatepeople.activity.UploadVideoActivity;
import com.zennetia.fortunatepeople.activity.VideoPlayerActivity;
import com.zennetia.fortunatepeople.controller.RealmController;
import com.zennetia.fortunatepeople.extra.L;
import com.zennetia.fortunatepeople.extra.UrlLinks;
import com.zennetia.fortunatepeople.fragment.GalleryFragment;
import com.zennetia.fortunatepeople.model.MyVideo;
import com.zennetia.fortunatepeople.network.VolleySingleton;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import static com.zennetia.fortunatepeople.extra.Constants.SHARED_PREFERENCES_FILE;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    /**
     * Starts activities, shows toasts and feeds Picasso. deleteVideo also casts it to
     * GalleryActivity, so that screen must be the context for a local delete to finish its screen
     * refresh.
     */
    private Context context;
    private List<MyVideo> myVideos = new ArrayList<>();
    /**
     * Opened once in the constructor from SHARED_PREFERENCES_FILE; only its "token" entry is read,
     * for the server delete header.
     */
    private SharedPreferences sharedPreferences;

    /**
     * requireNonNull makes a null context fail here at construction rather than at first use.
     */
    public VideoAdapter(Context context) {
        this.context = context;
        sharedPreferences = Objects.requireNonNull(context).getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the caller's list reference rather than a copy and redraws every row, so later changes
     * to that list appear only after another notify call.
     */
    public void setMyVideos(List<MyVideo> myVideos) {
        this.myVideos = myVideos;
        notifyDataSetChanged();
    }

    /**
     * Inflates row_video_container without attaching it, because RecyclerView adds the row to the
     * parent itself.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_container, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MyVideo myVideo = myVideos.get(position);
        // Vimeo rows load their thumbnail asynchronously through the oEmbed lookup. Local rows
        // decode a frame on the binding thread, and a null bitmap leaves the image empty. The tag
        // names the row's video, so a late thumbnail for a recycled view is dropped.
        holder.imageView.setTag(myVideo.getAbsolutePath());
        if (myVideo.getAbsolutePath().contains("vimeo.com")) {
            loadVimeoThumbnail(holder.imageView, myVideo.getAbsolutePath());
        } else {
            // Cancelling any Picasso load still bound to this recycled view stops a Vimeo
            // thumbnail from replacing the local frame once it is set.
            Picasso.with(context).cancelRequest(holder.imageView);
            holder.imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(myVideo.getAbsolutePath(),
                    MediaStore.Video.Thumbnails.MINI_KIND));
        }

        Log.e("TimeStamp", "->" + myVideo.getTimestamp());

        holder.btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An existing file is checked first. Otherwise a Vimeo path still opens the
                    // player, which streams it. A local path whose file is gone gets a toast and
                    // has its Realm record removed by timestamp.
                    if (new File(myVideo.getAbsolutePath()).exists()) {
                        Intent intent = new Intent(context, VideoPlayerActivity.class);
                        intent.putExtra("absolutePath", myVideo.getAbsolutePath());
                        context.startActivity(intent);
                    } else if (myVideo.getAbsolutePath().contains("vimeo.com")) {
                        Intent intent = new Intent(context, VideoPlayerActivity.class);
                        intent.putExtra("absolutePath", myVideo.getAbsolutePath());
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "File doesn't exists", Toast.LENGTH_LONG).show();
                        RealmController.getInstance().deleteVideo(myVideo.getTimestamp());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        holder.btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only an existing local file opens the upload screen, with its timestamp and
                    // path. A Vimeo row does nothing on this button, and a missing local file is
                    // dropped from Realm as in the play handler.
                    if (new File(myVideo.getAbsolutePath()).exists()) {
                        Intent intent = new Intent(context, UploadVideoActivity.class);
                        intent.putExtra("timestamp", myVideo.getTimestamp());
                        intent.putExtra("filePath", myVideo.getAbsolutePath());
                        context.startActivity(intent);
                    } else if (!myVideo.getAbsolutePath().contains("vimeo.com")) {
                        Toast.makeText(context, "File doesn't exists", Toast.LENGTH_LONG).show();
                        RealmController.getInstance().deleteVideo(myVideo.getTimestamp());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final AlertDialog.Builder alertDialogBuilder;
                // From Lollipop on, the dialog uses the platform Material light alert theme; older
                // versions get the builder's default theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialogBuilder = new AlertDialog.Builder(
                            context, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    alertDialogBuilder = new AlertDialog.Builder(context);
                }

                alertDialogBuilder.setTitle("Delete Confirmation")
                        .setMessage("Are you sure want to delete this chant?")
                        .setCancelable(true)
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        )
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion follows the same split: local rows go through
                                // deleteVideo, Vimeo rows through the server by video_id.
                                if (!myVideo.getAbsolutePath().contains("vimeo.com")) {
                                    deleteVideo(myVideo);
                                } else {
                                    deleteServerVideo(myVideo.getVideo_id());
                                }
                            }

                        });
                final AlertDialog dialog = alertDialogBuilder.create();
                // Button colours are set in the show listener because AlertDialog creates its
                // buttons only when the dialog is shown; before that, getButton returns null.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Posts {"video_id": id} as JSON to DELETE_SERVER_VIDEO with an Authorization header of "Token
     * " plus the stored token, or an empty token if none is stored. Only a "status" equal to the
     * string "true" shows the server's msg and reloads the gallery through the static
     * GalleryFragment instance. Other statuses are ignored, and a missing key or network error is
     * only printed.
     */
    private void deleteServerVideo(String video_id) {
        HashMap<String, String> postParam = new HashMap<>();
        postParam.put("video_id", video_id);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("DELETE_SERVER_VIDEO", "->" + response);
                    if (response.getString("status").equals("true")) {
                        L.t(context, response.getString("msg"));
                        GalleryFragment.galleryFragment.refreshData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        };
        // Overriding getHeaders makes Volley read the token when it sends the request, not when
        // the request object is built.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlLinks.DELETE_SERVER_VIDEO, new JSONObject(postParam), listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Token " + sharedPreferences.getString("token", ""));
                return headers;
            }
        };
        VolleySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * Requests JSON from VIMEO_THUMBNAIL_GET with the row's full path appended, then loads its
     * thumbnail_url with Picasso, showing avatar_default while loading or on failure.
     */
    private void loadVimeoThumbnail(final ImageView imageView, String absolutePath) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response without thumbnail_url throws here into the catch, and the row
                    // keeps whatever image it had.
                    String thumbnailUrl = response.getString("thumbnail_url");
                    if (!absolutePath.equals(imageView.getTag())) {
                        return;
                    }
                    Picasso.with(context).load(thumbnailUrl)
                            .placeholder(R.drawable.avatar_default)
                            .error(R.drawable.avatar_default)
                            .into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        };
        // getHeaders returns an empty map, so this request carries no extra headers, unlike the
        // authorized delete.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, UrlLinks.VIMEO_THUMBNAIL_GET + absolutePath, null, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                return headers;
            }
        };
        VolleySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * Holds the four child views of row_video_container, looked up once per inflated row so that
     * binding does no view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ImageButton btnPlay, btnUpload, btnDelete;

        ViewHolder(View itemView) {
            super(itemView);
            btnPlay = itemView.findViewById(R.id.btnPlay);
            btnUpload = itemView.findViewById(R.id.btnUpload);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            imageView = itemView.findViewById(R.id.ivThumbnail);
        }
    }

    // Removes a local video from Realm and from storage
    private void deleteVideo(final MyVideo myVideo) {
        try {
            // If the Realm delete throws, the toast and the GalleryActivity refresh are skipped as
            // well, and the catch only redraws the rows.
            RealmController.getInstance().deleteVideo(myVideo.getTimestamp());
            Toast.makeText(context, "Chant deleted successfully", Toast.LENGTH_LONG).show();
            notifyDataSetChanged();
            ((GalleryActivity) context).setScreen();
            //deleting video from sd card, if deleted from realm successfully
            String absolutePath = myVideo.getAbsolutePath();
            // A null path or an already missing file skips removal without error.
            if (absolutePath != null) {
                File file = new File(absolutePath);
                if (file.exists()) {
                    file.delete();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            notifyDataSetChanged();
        }
    }

    /**
     * Counts the list last passed to setMyVideos, or zero before the first call.
     */
    @Override
    public int getItemCount() {
        return myVideos.size();
    }

}
