/*
 * Builds the content API's URLs from AppConfig.URL_API and fetches them through getHttpGet, which
 * YoutubeAPI also uses. URL_API is read at each call, so a change to it applies to the next
 * request. getHttpGet gives the body decoded as UTF-8 only on HTTP 200. Any other status, a
 * connection failure or a timeout gives an empty string.
 */
package com.service;

import com.cyrezo.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The channel's content API. Each call is an HTTP GET under AppConfig.URL_API and gives the body
 * text, or "" when the call fails.
 */
public class ServicesAPI {

	public static String getBannerList() {
		return getHttpGet(AppConfig.URL_API + "banner");
	}

	public static String getNewsList(int page, int size) {
		return getHttpGet(AppConfig.URL_API + "news?page=" + page + "&size=" + size);
	}

	public static String getNewsList(String keyword, int page, int size) {
		try {
			// The keyword is URL-encoded so that spaces and non-ASCII text survive; for example,
			// "Rain tonight" is sent as Rain+tonight.
			return getHttpGet(AppConfig.URL_API + "news?keyword=" + URLEncoder.encode(keyword, "UTF-8")
					+ "&page=" + page + "&size=" + size);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getNewsList(String newsId) {
		return getHttpGet(AppConfig.URL_API + "news/detail?id=" + newsId);
	}

	public static String getScheduleList() {
		return getHttpGet(AppConfig.URL_API + "schedule");
	}

	public static String getTeaserList(int page, int size) {
		return getHttpGet(AppConfig.URL_API + "teaser?page=" + page + "&size=" + size);
	}

	static String getHttpGet(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are 15 s, and either one expiring throws into the catch, which returns
			// an empty string.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
