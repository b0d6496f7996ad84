package com.cyrezo;

import com.cyrezo.standin.StandInServer;
import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server once (port 0: a free one) and points the app's settings at it.
 */
public class StandIn {

	private static HttpServer server;

	public static synchronized String start(int port) throws IOException {
		if (server == null)
			server = StandInServer.start(port, "stubs/data");
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		AppConfig.URL_SERVER = base;
		AppConfig.URL_SITE = base;
		AppConfig.URL_API = base + "api/";
		AppConfig.URL_LIVE = base + "live/stream.m3u8";
		AppConfig.URL_SCHEDULE_ALL = base + "images/schedule_all.png";
		AppConfig.URL_YOUTUBE_API = base + "youtube/v3/";
		AppConfig.URL_YOUTUBE_THUMB = base + "vi/";
		return base;
	}

	/* Idles the main looper until done holds; fails after 10 s */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000;; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}
}
