/*
 * Builds YouTube Data API request URLs from AppConfig.URL_YOUTUBE_API and
 * AppConfig.YOUTUBE_API_KEY, both read at each call; the fetching itself goes through
 * ServicesAPI.getHttpGet.
 */
package com.service;

import com.cyrezo.AppConfig;

/**
 * URLs of the YouTube Data API, under AppConfig.URL_YOUTUBE_API.
 */
public class YoutubeAPI {

	/**
	 * Playlist items come ten per page; the pageToken overload appends a token from an earlier
	 * response to ask for the next page.
	 */
	private static final int PAGE_SIZE = 10;

	public static String PlaylistItemList(String playlistId) {
		return AppConfig.URL_YOUTUBE_API + "playlistItems?part=snippet&maxResults=" + PAGE_SIZE
				+ "&playlistId=" + playlistId + "&key=" + AppConfig.YOUTUBE_API_KEY;
	}

	public static String PlaylistItemList(String playlistId, String pageToken) {
		return PlaylistItemList(playlistId) + "&pageToken=" + pageToken;
	}

	public static String videoViewCount(String videoId) {
		return AppConfig.URL_YOUTUBE_API + "videos?part=statistics&id=" + videoId + "&key=" + AppConfig.YOUTUBE_API_KEY;
	}

	public static String ChannelPlaylists(String channelId) {
		// Asks for up to 50 of the channel's playlists in one request.
		return AppConfig.URL_YOUTUBE_API + "playlists?part=snippet&maxResults=50&channelId=" + channelId
				+ "&key=" + AppConfig.YOUTUBE_API_KEY;
	}

	/* Body text, "" when the call fails */
	public static String getHttpGet(String url) {
		return ServicesAPI.getHttpGet(url);
	}
}
