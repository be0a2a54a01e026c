/*
 * Stand-in for YouTubeBaseActivity of the YouTube Android Player API, which Google ships outside
 * any registry. The player itself is a host service (the YouTube app) that is not rebuilt: this
 * is a plain Activity to host a YouTubePlayerView.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
