/*
 * Shows a home screen whose main element is an auto-sliding banner gallery, with a row of page
 * dots and a caption underneath. onCreate hides the gallery behind a progress bar and starts a
 * worker thread running loadMoreListItems, which parses the remote banner JSON into nine parallel
 * string lists and hands off to returnRes on the UI thread. returnRes turns those lists into
 * RowData entries in the Vector the adapter wraps, reveals the views, draws one dot per item and
 * starts a 5-second slide loop on handler, which onDestroy cancels. Taps dispatch on each row's
 * link type. Twitter posts run on a background thread and report back through mHandler.
 */
package com.cyrezo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ImageLoader.ImageLoader;
import com.api.twitter.TwitterApp;
import com.customgallery.CustomGallery;
import com.google.analytics.tracking.android.EasyTracker;
import com.service.BitlyAndroid;
import com.service.ServicesAPI;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Activity {

	private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY"; // place your consumer key here
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET"; // place your consumer secret here

	CustomGallery gallery;
	private TextView title, gallery_title,gallery_detail;
	private ImageView icon_type;
	private ProgressBar progress_loading;
	private LinearLayout layout_gallery_detail;
	RowData rowData;
	ImageAdapter adapter;
	BitlyAndroid bitly;
	private Vector<RowData> data;
	private ArrayList<String> teaser_id, teaser_title, teaser_subtitle,
			teaser_thumb, teaser_image_s, teaser_url, teaser_type,
			teaser_detail,teaser_hashtag;
	private String username = "";
	private TwitterApp mTwitter;
	private boolean postToTwitter = false;
	private Runnable runnable;
	private LinearLayout mDotsLayout;
	private int mDotsCount;
	ImageView mDotsimage[];
	TextView mDotsText[];
	boolean loadingMore = false;
	private Integer[] mImageIds = { R.drawable.no_image, R.drawable.no_image,
			R.drawable.no_image };
	private int slide_index = 0;
	private Handler handler = new Handler();
	// Set by onDestroy, which a load's returnRes can follow
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home);

		int SDK_INT = Build.VERSION.SDK_INT;
		// On API levels above 9 the main thread's policy permits every operation, so network or
		// disk work done on it is not flagged by StrictMode.
		if (SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		// The static service selector is set before the client is built with the login and key
		// from AppConfig.
		BitlyAndroid.service = BitlyAndroid.BitlyService.BITLY;
		bitly = new BitlyAndroid(AppConfig.LOGIN, AppConfig.APIKEY);

		gallery = (CustomGallery) findViewById(R.id.gallery);
		progress_loading = (ProgressBar) findViewById(R.id.progress_loading);
		layout_gallery_detail = (LinearLayout) findViewById(R.id.layout_gallery_detail);
		gallery_title = (TextView) findViewById(R.id.gallery_title);
		gallery_detail = (TextView) findViewById(R.id.gallery_detail);
		icon_type = (ImageView) findViewById(R.id.icon_type);

		// Until returnRes runs only the progress bar shows; returnRes reverses these three
		// visibilities.
		gallery.setVisibility(View.GONE);
		progress_loading.setVisibility(View.VISIBLE);
		layout_gallery_detail.setVisibility(View.GONE);

		// This is the list the adapter wraps; returnRes appends to it and then notifies the
		// adapter, both on the UI thread.
		data = new Vector<RowData>();

		adapter = new ImageAdapter(this, data);
		gallery.setAdapter(adapter);
		mDotsLayout = (LinearLayout) findViewById(R.id.image_count);

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dispatch compares the row's type string case-insensitively. "1" opens
				// TeaserDetail, passing the url as TEASER_ID with empty subtitle and on-air
				// extras; "2" plays the url as a YouTube id; "3" opens WebContent; "4" shares. Any
				// other value does nothing.
				RowData row = adapter.getItem(position);
				if (row.teaser_type.equalsIgnoreCase("1")) {
					Intent intent = new Intent(Home.this, TeaserDetail.class);
					intent.putExtra(TeaserDetail.TEASER_ID, row.teaser_url);
					intent.putExtra(TeaserDetail.TEASER_TITLE, row.teaser_title);
					intent.putExtra(TeaserDetail.TEASER_SUBTITLE, "");
					intent.putExtra(TeaserDetail.TEASER_THUMB, row.teaser_thumb);
					intent.putExtra(TeaserDetail.TEASER_ONAIR, "");
					intent.putExtra(TeaserDetail.TEASER_DETAIL, row.teaser_detail);
					startActivity(intent);
				} else if (row.teaser_type.equalsIgnoreCase("2")) {
					Intent intent = new Intent(Home.this, YoutubePlayer.class);
					intent.putExtra("youtubeId", row.teaser_url);
					startActivity(intent);
				} else if (row.teaser_type.equalsIgnoreCase("3")) {
					Intent intent = new Intent(Home.this, WebContent.class);
					intent.putExtra("title_name", row.teaser_title);
					intent.putExtra("detail", row.teaser_detail);
					intent.putExtra("thumbnail", row.teaser_thumb);
					intent.putExtra("url", row.teaser_url);
					startActivity(intent);
				} else if (row.teaser_type.equalsIgnoreCase("4")) {
					shareContent(position);
				}
			}
		});

		// The load runs off the UI thread and comes back through runOnUiThread(returnRes).
		new Thread(null, loadMoreListItems).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Twitter client is rebuilt with its listener on every resume; mTwitter is assigned
		// only here, so setTwitter relies on onResume having run.
		AppConfig.checkConnection(this);

		mTwitter = new TwitterApp(this, TWITTER_CONSUMER_KEY,
				TWITTER_CONSUMER_SECRET);
		mTwitter.setListener(mTwLoginDialogListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void shareContent(int position) {
		RowData row = adapter.getItem(position);
		// Only the row's url is passed on for sharing.
		AppConfig.clickShare(this, row.teaser_url);
	}

	private Runnable loadMoreListItems = new Runnable() {

		@Override
		public void run() {

			// Each run replaces all nine lists with empty ones and fills them in lockstep, so
			// index i in every list describes the same banner. The JSON "detail" value goes into
			// both teaser_subtitle and teaser_detail.
			loadingMore = true;

			teaser_id = new ArrayList<String>();
			teaser_title = new ArrayList<String>();
			teaser_subtitle = new ArrayList<String>();
			teaser_thumb = new ArrayList<String>();
			teaser_image_s = new ArrayList<String>();
			teaser_url = new ArrayList<String>();
			teaser_type = new ArrayList<String>();
			teaser_detail = new ArrayList<String>();
			teaser_hashtag = new ArrayList<String>();

			try {

				// Unparseable text from getBannerList throws JSONException here, which leaves all
				// lists empty.
				JSONArray jsonArray = new JSONArray(
						ServicesAPI.getBannerList());
				if (jsonArray.length() != 0) {

					for (int i = 0; i < jsonArray.length(); i++) {
						// getString throws if any of the eight keys is missing. All reads come
						// before any add, so a failing object adds nothing and the lists keep
						// equal lengths. The catch ends the loop: a missing hashtag in the third
						// of five objects leaves two banners.
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String id = jsonObject.getString("id");
						String name = jsonObject.getString("name");
						String detail = jsonObject.getString("detail");
						String files = jsonObject.getString("files");
						String aquarePad = jsonObject
								.getString("nproto_aquare_pad");
						String url = jsonObject.getString("url");
						String linkType = jsonObject.getString("linktype");
						String hashtag = jsonObject.getString("hashtag");

						teaser_id.add(id);
						teaser_title.add(name);
						teaser_subtitle.add(detail);
						teaser_thumb.add(files);
						teaser_image_s.add(aquarePad);
						teaser_url.add(url);
						teaser_type.add(linkType);
						teaser_detail.add(detail);
						teaser_hashtag.add(hashtag);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// Adds a one-second pause before the UI hand-off; an interrupt just ends the wait
				// early.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			runOnUiThread(returnRes);
		}
	};

	private Runnable returnRes = new Runnable() {

		@Override
		public void run() {
			// The lists have equal length here because loadMoreListItems adds to all nine in the
			// same step.
			for (int i = 0; i < teaser_id.size(); i++) {

				try {
					rowData = new RowData(teaser_id.get(i),
							teaser_title.get(i), teaser_subtitle.get(i),
							teaser_thumb.get(i), teaser_image_s.get(i),
							teaser_url.get(i), teaser_type.get(i),
							teaser_detail.get(i),teaser_hashtag.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}

				data.add(rowData);
			}

			// The adapter is notified once, after every row is appended.
			adapter.notifyDataSetChanged();
			loadingMore = false;

			gallery.setVisibility(View.VISIBLE);
			layout_gallery_detail.setVisibility(View.VISIBLE);
			progress_loading.setVisibility(View.GONE);
			
			// One dot per adapter item, 23×23 px with a 5 px right margin. The first dot is marked
			// selected only when there is at least one item.
			mDotsCount = gallery.getAdapter().getCount();
			mDotsimage = new ImageView[mDotsCount];
			
			LinearLayout.LayoutParams paramsforadding = new LinearLayout.LayoutParams(23, 23);
			paramsforadding.setMargins(0, 0, 5, 0);
			
			for(int i = 0; i< mDotsCount; i++)
			{
				mDotsimage[i] = new ImageView(getBaseContext());
				mDotsimage[i].setLayoutParams(paramsforadding);
				mDotsimage[i].setPadding(2, 0, 1, 0);
				mDotsimage[i].setImageResource(R.drawable.pageview_unselected);
				mDotsLayout.addView(mDotsimage[i]);
			}
			
			if (mDotsCount > 0) {
				mDotsimage[0].setImageResource(R.drawable.pageview_selected);
			}

			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					// Every dot is reset and then the one at position is set; position indexes
					// mDotsimage, which has one entry per item loaded.
					for(int i=0; i<mDotsCount; i++)
					{
						mDotsimage[i].setImageResource(R.drawable.pageview_unselected);
					}
					mDotsimage[position].setImageResource(R.drawable.pageview_selected);
					// slide_index records the shown slide so the auto-advance loop knows when it
					// is on the last one.
					slide_index = position;
					RowData row = adapter.getItem(position);
					gallery_title.setText(row.teaser_title);
					// The lazy regex strips anything shaped like a tag: "<b>Hi</b> there" becomes
					// "Hi there".
					gallery_detail.setText(row.teaser_subtitle.replaceAll("\\<.*?>", ""));
					// Type 1 shows the "more" icon, 2 hides the icon, 3 shows the link icon and 4
					// the share icon; any other type leaves the icon as the previous selection set
					// it.
					if(row.teaser_type.equalsIgnoreCase("1")){
						icon_type.setVisibility(View.VISIBLE);
						icon_type.setBackgroundResource(R.drawable.icon_home_more);
					}else if(row.teaser_type.equalsIgnoreCase("2")){
						icon_type.setVisibility(View.GONE);
					}else if(row.teaser_type.equalsIgnoreCase("3")){
						icon_type.setVisibility(View.VISIBLE);
						icon_type.setBackgroundResource(R.drawable.icon_home_link);
					}else if(row.teaser_type.equalsIgnoreCase("4")){
						icon_type.setVisibility(View.VISIBLE);
						icon_type.setBackgroundResource(R.drawable.icon_home_share);
					}
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
				
			});
			// Auto-advance the banner gallery every 5 seconds
			runnable = new Runnable() {
				
				@Override
				public void run() {
					// On the last slide (index mDotsCount-1) the gallery jumps back to 0 with
					// animation; otherwise a simulated right d-pad press moves it one slide on.
					// With three items the order is 0, 1, 2, 0.
					if (slide_index == mDotsCount-1) {
						gallery.setSelection(0, true);
					} else{
						gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
					}
					// Each run re-posts itself, so the loop keeps going until onDestroy removes
					// the callback.
					handler.postDelayed(this, 5000);
				}
			};
			// The first call runs at once, so the first move happens right away and the 5-second
			// spacing starts after it. A screen already destroyed starts no loop.
			if (!destroyed)
				runnable.run();
		}
	};

	/**
	 * Resource id 0 is passed to the base adapter because getView inflates its own layout.
	 */
	public class ImageAdapter extends ArrayAdapter<RowData> {
		private Context mContext;
		int mGalleryItemBackground;
		private ImageLoader imageLoader;

		public ImageAdapter(Context context, List<RowData> objects) {
			super(context, 0, objects);
			imageLoader = new ImageLoader(getApplicationContext());
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final RowData row = getItem(position);

			// A new view is inflated on every call instead of reusing convertView, which is why
			// the ViewHolder lint check is suppressed above.
			convertView = getLayoutInflater().inflate(R.layout.adapter_home,
					null);

			ImageView image = (ImageView) convertView.findViewById(R.id.display_home);
			ImageView icon_home_play = (ImageView) convertView
					.findViewById(R.id.icon_home_play);
			
			// The play overlay appears only for type "2" rows.
			if (row.teaser_type.equalsIgnoreCase("2")) {
				icon_home_play.setVisibility(View.VISIBLE);
			}else{
				icon_home_play.setVisibility(View.GONE);
			}

			AppConfig.imageLoader(getBaseContext(), image, row.teaser_thumb, R.drawable.loading_banner_ipad);
			
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// mGalleryItemBackground keeps its default of 0, and setBackgroundResource(0) clears
			// any background.
			image.setBackgroundResource(mGalleryItemBackground);
			return convertView;
		}
	}

	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		/**
		 * Decodes a bitmap from the first URL and returns null if opening or decoding throws.
		 */
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				mIcon11 = BitmapFactory.decodeStream(new URL(urldisplay).openStream());
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			// A null result clears the target view's image.
			bmImage.setImageBitmap(result);
		}
	}

	/**
	 * One banner record holding the JSON strings as received.
	 */
	private class RowData {
		protected String teaser_id;
		protected String teaser_title;
		protected String teaser_subtitle;
		protected String teaser_thumb;
		protected String teaser_image_s;
		protected String teaser_url;
		protected String teaser_type;
		protected String teaser_detail;
		protected String teaser_hashtag;

		RowData(String id, String title, String subtitle, String thumb,
				String image_s, String url, String type,
				String detail,String hashtag) {
			teaser_id = id;
			teaser_title = title;
			teaser_subtitle = subtitle;
			teaser_thumb = thumb;
			teaser_image_s = image_s;
			teaser_url = url;
			teaser_type = type;
			teaser_detail = detail;
			teaser_hashtag = hashtag;
		}

	}

private void setFacebook(int position) {
	}

private void setTwitter(int position){
	
	// With a stored token this builds "title hashtag shortlink", e.g. "News #tv " followed by the
	// Bitly link, then uploads it with the thumbnail.
	if (mTwitter.hasAccessToken() == true) {
		RowData row = adapter.getItem(position);
		try {
			String url = bitly.getShortUrl(row.teaser_url);
			String description = row.teaser_title + " " + row.teaser_hashtag+" "+url;
			postToTwitter(row.teaser_thumb, description);
		} catch (Exception e) {
			e.printStackTrace();
		}
	} else {
		// Without a token it only starts authorization. onComplete records the connection and
		// shows a toast but posts nothing, so the share has to be triggered again.
		mTwitter.authorize();
	}

}

private void publishFeedDialog(int position) {
	RowData rowData = adapter.getItem(position);
}

	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {

		@Override
		public void onComplete(String value) {

			String username = mTwitter.getUsername();
			// An empty username is shown as "No Name".
			username = (username.equals("")) ? "No Name" : username;

			postToTwitter = true;
			Toast.makeText(getBaseContext(), "Connected to Twitter as "
					+ username, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(String value) {
			Toast.makeText(getBaseContext(), "Twitter connection failed",
					Toast.LENGTH_LONG).show();
		}
	};

	private void postToTwitter(final String imageurl, final String message) {
		new Thread() {
			@Override
			public void run() {
				// The image is fetched, saved through AppConfig to a content Uri and resolved to a
				// file path before the upload.
				Bitmap remote_picture = AppConfig.getBitmapFromURL(imageurl);
				// Convert it to a File to be passed to TwitterApp
				Uri uri = AppConfig.getImageUri(getApplicationContext(),
						remote_picture);
				// what starts at 1 (failure) and becomes 0 only if uploadPic returns normally;
				// exceptions from the steps before the try are not caught here.
				int what = 1;
				File media = new File(AppConfig.getRealPathFromURI(Home.this,
						uri));
				try {
					mTwitter.uploadPic(media, message);
					what = 0;
				} catch (Exception e) {
				}
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		}.start();
	}

	/**
	 * This Handler is created with the activity on the UI thread, so handleMessage can show
	 * toasts: 0 means success, any other value means failure.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			String text = (msg.what == 0) ? "Posted to Twitter"
					: "Post to Twitter failed";
			Toast.makeText(Home.this.getBaseContext(), text, Toast.LENGTH_SHORT)
					.show();
		}
	};



	@Override
	public void onStart() {
		super.onStart();
		// Analytics start here is paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If the load finishes later, returnRes sees destroyed and never starts the loop, so there
		// is nothing left to remove.
		destroyed = true;
		handler.removeCallbacks(runnable);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back opens AppConfig's exit dialog and consumes the key, so pressing Back does
				// not finish the activity directly. Every other key gets the default handling.
				AppConfig.DialogExit(this);
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}


}
