/*
 * Plays one video whose location arrives as the "absolutePath" intent extra. A path containing
 * "vimeo.com" goes through the Vimeo extractor, which resolves stream URLs asynchronously; the
 * highest listed quality then plays in the layout's VideoView, and the screen closes when playback
 * ends or extraction fails. Any other path is handed straight to the VideoView as a local file,
 * which rewinds when it finishes.
 */
package com.zennetia.fortunatepeople.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zennetia.fortunatepeople.R;
import com.zennetia.fortunatepeople.extra.L;

import vimeoextractor.OnVimeoExtractionListener;
import vimeoextractor.VimeoExtractor;
import vimeoextractor.VimeoVideo;

public class VideoPlayerActivity extends AppCompatActivity {

    private VideoView mVideoView;
    private MediaController mMediaController;
    String videoPath;
    /**
     * Start offset in milliseconds passed to seekTo; the value 1 is treated as no saved position.
     */
    private int position = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        mMediaController = new MediaController(this);
        mVideoView = findViewById(R.id.videoView);
        videoPath = getIntent().getStringExtra("absolutePath");
        // The check is a substring test, so a path containing "vimeo.com" anywhere is treated as
        // remote.
        if (videoPath.contains("vimeo.com")) {
            initializePlayer(videoPath);
        } else {
            setVideoView();
        }
    }

    public void setVideoView() {
        mVideoView.setVideoPath(videoPath);
        mVideoView.setMediaController(mMediaController);
        // On completion the player seeks to 1 ms and is not restarted, so a local video rests at
        // its first frame and the controller can play it again.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer media) {
                mVideoView.seekTo(1);
            }
        });
        if (position != 1) {
            mVideoView.seekTo(position);
            mVideoView.start();
        } else {
            mVideoView.seekTo(1);
        }
        mVideoView.start();
    }

    private void initializePlayer(String videoUrl) {
        // Results arrive in the listener, and its view work is posted with runOnUiThread because
        // views may only be changed on the UI thread.
        VimeoExtractor.getInstance().fetchVideoWithURL(videoUrl, null, new OnVimeoExtractionListener() {
            @Override
            public void onSuccess(VimeoVideo video) {
                // Qualities are tried from 1080p down to 240p and the first present stream plays.
                // For example, a video listing only 720p and 360p plays 720p. If none of the five
                // keys is present, nothing plays and the screen stays open.
                if (video.getStreams().get("1080p") != null) {
                    playVideo(video.getStreams().get("1080p"));
                } else if (video.getStreams().get("720p") != null) {
                    playVideo(video.getStreams().get("720p"));
                } else if (video.getStreams().get("540p") != null) {
                    playVideo(video.getStreams().get("540p"));
                } else if (video.getStreams().get("360p") != null) {
                    playVideo(video.getStreams().get("360p"));
                } else if (video.getStreams().get("240p") != null) {
                    playVideo(video.getStreams().get("240p"));
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failed extraction is logged, told to the user, and closes the screen.
                throwable.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        L.t(VideoPlayerActivity.this, "Some error occurred. Please try again later");
                        finish();
                    }
                });
            }
        });


    }

    private void playVideo(final String stream) {
        runOnUiThread(new Runnable() {
            public void run() {

                VideoView videoview = findViewById(R.id.videoView);

                MediaController mediacontroller = new MediaController(VideoPlayerActivity.this);
                mediacontroller.setAnchorView(videoview);

                videoview.setMediaController(mediacontroller);
                videoview.setBackgroundColor(Color.TRANSPARENT);
                videoview.setVideoURI(Uri.parse(stream));

                // Playback waits for preparation of the remote stream, and the view takes focus
                // before it starts.
                videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer preparedPlayer) {
                        videoview.requestFocus();
                        videoview.start();
                    }
                });


                // Unlike local playback, a finished Vimeo stream resets the player and closes the
                // activity.
                videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.reset();
                        finish();
                    }
                });
            }
        });
    }


}
