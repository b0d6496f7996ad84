package com.cyrezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ImageLoader.ImageLoader;

import java.io.InputStream;
import java.net.URL;

/**
 * Settings and helpers shared by every screen.
 */
public class AppConfig {

	// Bit.ly account, placeholders like the Twitter keys
	public static final String LOGIN = "YOUR_BITLY_LOGIN";
	public static final String APIKEY = "YOUR_BITLY_APIKEY";

	/**
	 * Settings: where the channel's services live. They point at the stand-in server on this
	 * machine (stubs/); tests move them to the port their server took.
	 */
	public static String URL_SERVER = "http://localhost:8080/";
	public static String URL_SITE = URL_SERVER;
	public static String URL_API = URL_SERVER + "api/";
	public static String URL_LIVE = URL_SERVER + "live/stream.m3u8";
	public static String URL_SCHEDULE_ALL = URL_SERVER + "images/schedule_all.png";
	public static String URL_YOUTUBE_API = URL_SERVER + "youtube/v3/";
	public static String URL_YOUTUBE_THUMB = URL_SERVER + "vi/";
	public static String YOUTUBE_CHANNEL_ID = "UCcyrezo";
	public static String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";

	private static ImageLoader loader;

	/* Dialog when no network is connected */
	public static void checkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			new AlertDialog.Builder(context)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.dialog_noti_header)
					.setMessage(R.string.dialog_no_connection)
					.setPositiveButton("\u0e15\u0e01\u0e25\u0e07", null)
					.show();
		}
	}

	/* Confirm dialog; OK finishes the activity it is given */
	public static void DialogExit(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.dialog_noti_header)
				.setMessage(R.string.dialog_exit)
				.setPositiveButton("\u0e15\u0e01\u0e25\u0e07", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.setNegativeButton("\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01", null)
				.show();
	}

	/* System share chooser with the link as its text */
	public static void clickShare(Context context, String url) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, url);
		Intent chooser = Intent.createChooser(share, context.getString(R.string.share));
		context.startActivity(chooser);
	}

	/* The placeholder shows until the picture arrives, and stays when it fails */
	public static void imageLoader(Context context, ImageView image, String url, int placeholder) {
		if (loader == null)
			loader = new ImageLoader(context.getApplicationContext());
		loader.DisplayImage(url, image, placeholder);
	}

	/* Null when the download fails */
	public static Bitmap getBitmapFromURL(String src) {
		try {
			InputStream in = new URL(src).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/* The bitmap stored in MediaStore; null without a bitmap */
	public static Uri getImageUri(Context context, Bitmap bitmap) {
		if (bitmap == null)
			return null;
		String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Share", null);
		return path == null ? null : Uri.parse(path);
	}

	/* File path of a MediaStore entry; "" when there is none */
	public static String getRealPathFromURI(Activity activity, Uri uri) {
		String path = "";
		if (uri == null)
			return path;
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			cursor.close();
		}
		return path;
	}

	/* Title on one line, cut so that title, a space and a link fit a 140-character tweet */
	public static String strMarquee(String title) {
		String line = title.replaceAll("\\s+", " ").trim();
		int max = 140 - 1 - 23; // Twitter counts every link as 23 characters
		if (line.length() > max)
			line = line.substring(0, max - 3) + "...";
		return line;
	}

	/* "20:30:00" → "20:30" */
	public static String setformatTime(String time) {
		String[] tmp = time.split(":");
		return tmp.length < 2 ? time : tmp[0] + ":" + tmp[1];
	}
}
