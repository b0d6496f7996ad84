// Stand-in for the YouTube player interface: cueing a video and the initialization callbacks.
package com.google.android.youtube.player;

public interface YouTubePlayer {

	void cueVideo(String videoId);

	interface Provider {
	}

	interface OnInitializedListener {
		void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
				boolean wasRestored);

		void onInitializationFailure(YouTubePlayer.Provider provider,
				YouTubeInitializationResult result);
	}
}
