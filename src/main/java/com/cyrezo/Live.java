/*
 * Plays AppConfig.URL_LIVE in a VideoView with a MediaController for the playback controls, and
 * starts playback right away in onCreate; LiveFullscreen reuses all of this by extending the
 * class.
 */
package com.cyrezo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * The launcher's live tab: plays the channel's live stream.
 */
public class Live extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live);

		VideoView video = (VideoView) findViewById(R.id.video_live);
		video.setMediaController(new MediaController(this));
		video.setVideoURI(Uri.parse(AppConfig.URL_LIVE));
		video.start();
	}
}
