/*
 * Plays one video whose id comes from the intent. onCreate starts player initialization; on
 * success the player is stored, its fullscreen state tracked and the video loaded unless the
 * player was restored, and on failure a recovery dialog or a toast is shown. onStop releases the
 * player and sets stopped, and onResume initializes a new one when stopped is set and no player is
 * held. Back leaves fullscreen before it closes the screen.
 */
package com.norletec.application;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.norletec.application.utils.AppHelper;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.onesignal.OneSignal;

public class YoutubeVideoActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Intent extra key under which the caller passes the video id.
     */
    public static final String EXTRA_YOUTUBE_ID = "youtube_id_bundle";
    String videoId = "";
    /**
     * Request code given to the recovery dialog shown for a user-recoverable initialization error.
     */
    private static final int RECOVERY_REQUEST = 201;
    YouTubePlayerView playerView;
    Dialog errorDialog;
    RelativeLayout rootLayout;
    /**
     * Kept current by the fullscreen listener so Back can leave fullscreen instead of closing.
     */
    boolean isFullscreen;
    YouTubePlayer youTubePlayer;
    /**
     * Set in onStop and cleared in onResume when the player is rebuilt.
     */
    boolean stopped;

    @Override
    public void finish() {
        super.finish();
        // Applies the exit slide animation once the activity is told to finish.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        if (youTubePlayer != null && isFullscreen) {
            youTubePlayer.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube_video);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        try {
            videoId = getIntent().getStringExtra(YoutubeVideoActivity.EXTRA_YOUTUBE_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing extra leaves null, which is replaced with an empty string before loadVideo can
        // receive it.
        videoId = videoId == null ? "" : videoId;

        rootLayout = (RelativeLayout) findViewById(R.id.rlYoutubeActivity);
        playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);

        try {
            playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        // A recovery dialog still showing is dismissed before the window goes away.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        AppHelper.recycleView(rootLayout, this);
        super.onDestroy();
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {

        // A callback arriving while the activity is finishing is ignored, so no dialog or toast is
        // shown over it.
        if (isFinishing()) {
            return;
        }

        if (errorReason.isUserRecoverableError()) {
            errorDialog = errorReason.getErrorDialog(this, RECOVERY_REQUEST);
            errorDialog.show();
        } else {
            AppHelper.showToast(this, "Something went wrong");
        }

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        youTubePlayer = player;

        youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            @Override
            public void onFullscreen(boolean b) {
                isFullscreen = b;
            }
        });

        // A restored player keeps its own video, so the video is loaded only on a fresh start.
        if (!wasRestored) {
            youTubePlayer.loadVideo(videoId);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears OneSignal notifications each time the screen comes to the front.
        OneSignal.clearOneSignalNotifications();

        // onCreate starts the first player; it is released in onStop, so returning to the screen initializes it again.
        if (stopped && youTubePlayer == null) {
            stopped = false;
            playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;

        if (youTubePlayer != null) {
            // Leaves fullscreen before release, then drops the reference so onResume sees null and
            // builds a new player.
            youTubePlayer.setFullscreen(false);
            youTubePlayer.release();
            youTubePlayer = null;
        }
    }
}
