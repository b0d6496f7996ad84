// Stand-in for the YouTube player view: a text panel that shows which video is cued, no playback.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

	private TextView label;

	public YouTubePlayerView(Context context) {
		super(context);
		init(context);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(Color.BLACK);
		label = new TextView(context);
		label.setTextColor(Color.LTGRAY);
		label.setBackgroundColor(Color.BLACK);
		label.setGravity(Gravity.CENTER);
		addView(label, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Success depends only on a non-empty key; the real view binds to the YouTube app and can
	 * report SERVICE_MISSING, which this stub never does.
	 */
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		final boolean ok = developerKey != null && developerKey.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (ok) {
					listener.onInitializationSuccess(YouTubePlayerView.this, new LocalPlayer(), false);
				} else {
					listener.onInitializationFailure(YouTubePlayerView.this,
							YouTubeInitializationResult.INVALID_APPLICATION_SIGNATURE);
				}
			}
		});
	}

	private class LocalPlayer implements YouTubePlayer {

		private String videoId;

		@Override
		public void cueVideo(String videoId) {
			this.videoId = videoId;
			label.setText("Cued: " + this.videoId);
		}
	}
}
