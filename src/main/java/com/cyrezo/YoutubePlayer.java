/*
 * Plays one YouTube video, taking its id from the youtubeId extra sent by the list screen.
 * onCreate starts the player's asynchronous initialization with this activity as listener. On
 * success the video is cued; on failure a toast is shown.
 */
package com.cyrezo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/** implements YoutubePlayer.OnInitializedListener <-- beacuse Initialize Youtube Content */
public class YoutubePlayer extends YouTubeBaseActivity implements 
														YouTubePlayer.OnInitializedListener, 
														TextView.OnEditorActionListener {
	
	private Bundle bundle;
	
	private String youtubeId;
	private YouTubePlayer ytp;
	private YouTubePlayerView ytpv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube_player);
		//Create Object for load Youtube Player
		ytpv = (YouTubePlayerView) findViewById(R.id.youtubeplayer);
		//Initialize Youtube with put API Key
		ytpv.initialize("YOUR_YOUTUBE_API_KEY", this);
		//Receive Video ID From Video List
		bundle = this.getIntent().getExtras();
		// onInitializationSuccess reads this, so the id must be set by the time initialization
		// completes.
		youtubeId = bundle.getString("youtubeId");
	}
	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult result) {
		Toast.makeText(this, "Initialization Fail", Toast.LENGTH_LONG).show();
	}
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer ytp,
			boolean wasRestored) {
		this.ytp = ytp;
		// cueVideo loads the video and its thumbnail but waits for the user to press play, unlike
		// loadVideo, which starts playback at once.
		this.ytp.cueVideo(youtubeId);
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_GO : {
		}
		}
		// Returning false leaves the action unconsumed, so the system's default handling for it
		// still runs.
		return false;
	}
}
