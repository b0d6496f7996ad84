// Stand-in for the Twitter sign-in/posting helper: keeps a local token and posts in SharedPreferences, nothing is sent.
package com.api.twitter;

import java.io.File;
import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class TwitterApp {

	private static final String PREFS = "twitter";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_USER = "user_name";
	private static final String KEY_LAST_POST = "last_post";
	private static final String KEY_POST_COUNT = "post_count";
	private static final String USER_NAME = "cyrezo_viewer";

	private SharedPreferences prefs;
	private TwDialogListener listener;

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	/**
	 * The consumer and secret keys are ignored in this stub, whereas a real Twitter client uses
	 * them to sign its requests.
	 */
	public TwitterApp(Context context, String consumerKey, String secretKey) {
		Context app = context.getApplicationContext();
		prefs = (app != null ? app : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void setListener(TwDialogListener listener) {
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		return prefs.getString(KEY_TOKEN, null) != null;
	}

	public void authorize() {
		String token = UUID.randomUUID().toString();
		prefs.edit()
				.putString(KEY_TOKEN, token)
				.putString(KEY_USER, USER_NAME)
				.commit();
		if (listener != null) {
			listener.onComplete(token);
		}
	}

	public String getUsername() {
		return prefs.getString(KEY_USER, "");
	}

	public void uploadPic(File file, String message) throws Exception {
		if (!hasAccessToken()) {
			throw new Exception("Not signed in to Twitter");
		}
		if (file == null || !file.isFile() || file.length() == 0) {
			throw new Exception("No picture to post: " + file);
		}
		synchronized (TwitterApp.class) {
			int count = prefs.getInt(KEY_POST_COUNT, 0);
			prefs.edit()
					.putString(KEY_LAST_POST, message + " [" + file.getAbsolutePath() + "]")
					.putInt(KEY_POST_COUNT, count + 1)
					.commit();
		}
	}
}
