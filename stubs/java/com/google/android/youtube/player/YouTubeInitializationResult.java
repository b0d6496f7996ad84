// Stand-in for the YouTube player initialization result: the outcomes the local player can report.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	SUCCESS,
	SERVICE_MISSING,
	INVALID_APPLICATION_SIGNATURE,
	INTERNAL_ERROR
}
