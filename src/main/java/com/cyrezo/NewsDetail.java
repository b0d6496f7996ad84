/*
 * Shows one news article. onCreate reads the id, title and image URLs from the intent extras; a
 * background thread then fetches the article JSON through ServicesAPI.getNewsList, extracts title,
 * detail, date and a list of photo URLs, waits a second and posts returnRes to the UI thread.
 * returnRes fills the gallery adapter with one RowData per photo, sets the texts, reveals the
 * hidden layout and adds one page-indicator dot per image, which follows the gallery selection.
 * The share button passes the site URL to AppConfig.clickShare. A Twitter client is rebuilt on
 * each resume, and setTwitter and postToTwitter post the share image with a Bitly-shortened link
 * from a worker thread, reporting the result through mHandler.
 */
package com.cyrezo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class NewsDetail extends Activity implements View.OnClickListener {

	/**
	 * Keys for the extras that onCreate reads; callers must put values under these names.
	 */
	public static String NEWS_ID = "news_id";
	public static String NEWS_TITLE = "news_title";
	public static String NEWS_DETAIL = "news_detail";
	public static String NEWS_THUMB = "news_thumb";
	public static String NEWS_IMAGE_S = "news_image_s";
	public static String NEWS_IMAGE_SHARE = "news_image_share";

	/**
	 * Backing list of the gallery adapter; entries are appended only in returnRes, on the UI
	 * thread.
	 */
	private Vector<RowData> data;
	RowData rd;

	/* Variable */
	CustomGallery g;
	/**
	 * Written by the loader thread and read by returnRes once runOnUiThread has handed control
	 * back.
	 */
	ArrayList<String> g_display;
	private int mDotsCount;

	/* XML Element */
	LinearLayout layout_news_detail;
	ImageView[] mDotsimage;
	private TextView nav_detail_title;
	private ImageButton btn_back, btn_share;
	private TextView news_title;
	private TextView news_detail;
	private TextView news_date;
	private String tmp_title;
	// Stays "" when the news service's answer can't be read, as returnRes parses it
	private String tmp_detail = "";
	private String tmp_id;
	private String tmp_date;

	private String news_id;
	BitlyAndroid bitly;
	private String text_title;
	private String text_detail;
	private String text_thumb;
	private String text_image_s;
	private String text_image_share;

	ImageAdapter adapter;
	private ImageLoader imageLoader;
	TextView[] mDotsText;
	private LinearLayout mDotsLayout;

	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);

		layout_news_detail = (LinearLayout) findViewById(R.id.layout_news_detail);
		// Hidden until returnRes has filled in the texts.
		layout_news_detail.setVisibility(View.GONE);

		BitlyAndroid.service = BitlyAndroid.BitlyService.BITLY;
		bitly = new BitlyAndroid(AppConfig.LOGIN, AppConfig.APIKEY);

		// This activity must be started with extras, since the reads below dereference them.
		bundle = getIntent().getExtras();

		news_id = bundle.getString(NEWS_ID);
		text_title = bundle.getString(NEWS_TITLE);
		text_detail = bundle.getString(NEWS_DETAIL);
		text_thumb = bundle.getString(NEWS_THUMB);
		text_image_s = bundle.getString(NEWS_IMAGE_S);
		text_image_share = bundle.getString(NEWS_IMAGE_SHARE);

		imageLoader = new ImageLoader(getApplicationContext());
		Log.e("test", text_image_s);

		/* Header */
		nav_detail_title = (TextView) findViewById(R.id.nav_detail_title);
		nav_detail_title.setText(R.string.menu_news);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_share = (ImageButton) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);

		/* TextView */
		news_title = (TextView) findViewById(R.id.title);
		news_detail = (TextView) findViewById(R.id.detail);
		news_date = (TextView) findViewById(R.id.news_date);

		/* Get data from Service */
		new Thread(null, loadMoreListItems).start();

		/* Image Gallery */
		g = (CustomGallery) findViewById(R.id.gallery_news);
		data = new Vector<RowData>();
		adapter = new ImageAdapter(this, data);
		g.setAdapter(adapter);
		mDotsLayout = (LinearLayout) findViewById(R.id.image_count);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();

		/* Check Connection */
		AppConfig.checkConnection(this);

		/* Twitter Share */
		mTwitter = new TwitterApp(this, consumerKey, secretKey);
		mTwitter.setListener(mTwLoginDialogListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_share:
			/* Share link*/
			AppConfig.clickShare(this, AppConfig.URL_SITE);
			break;

		}

	}

	/** Twitter API **/
	private TwitterApp mTwitter;
	private boolean postToTwitter = false;
	private String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
	private String secretKey = "YOUR_TWITTER_CONSUMER_SECRET";
	private String username = "";

	/**
	 * With an access token, posts the share image and title with a shortened site link; otherwise
	 * it only starts authorization, and onComplete merely records success and shows a toast. A
	 * failure to shorten the link is printed, and nothing is posted.
	 */
	private void setTwitter() {

		if (mTwitter.hasAccessToken() == true) {
			try {
				String url = bitly.getShortUrl(AppConfig.URL_SITE);
				postToTwitter(text_image_share, text_title + " " + url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mTwitter.authorize();
		}
	}

	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {

		@Override
		public void onError(String value) {
			Toast.makeText(getBaseContext(), "Twitter connection failed", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(String value) {

			String username = mTwitter.getUsername();
			// An empty name is shown as "No Name"; this local shadows the username field.
			username = (username.equals("")) ? "No Name" : username;

			postToTwitter = true;
			Toast.makeText(getBaseContext(), "Connected to Twitter as " + username, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Created with the activity on the UI thread, so messages sent from the upload thread show
	 * their toast there; what 0 means success and 1 means failure.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String text = (msg.what == 0) ? "Posted to Twitter" : "Post to Twitter failed";
			Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * The image is downloaded, stored through getImageUri, and uploaded from its resolved path.
	 */
	private void postToTwitter(final String url_image, final String message) {
		Thread t = new Thread() {
			public void run() {

				int what = 0;

				Bitmap bitmap = AppConfig.getBitmapFromURL(url_image);
				Uri imageUri = AppConfig.getImageUri(getApplicationContext(), bitmap);
				File f = new File(AppConfig.getRealPathFromURI(NewsDetail.this, imageUri));

				try {
					// Only the upload sits inside the try; an exception there turns into what=1.
					mTwitter.uploadPic(f, message);
				} catch (Exception ex) {
					what = 1;
				}
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		};
		t.start();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking is started and stopped in step with onStart and onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	private void publishFeedDialog() {
	}

	private void setFacebook() {
	}

	/* Get details from Web Service */
	private Runnable loadMoreListItems = new Runnable() {
		public void run() {
			g_display = new ArrayList<String>();

			try {

				// A JSON error stops parsing where it happens: fields and photos read so far are
				// kept, the rest stay as before, and returnRes still runs.
				JSONObject json = new JSONObject(ServicesAPI.getNewsList(news_id));
				tmp_id = json.getString("id");
				tmp_title = json.getString("title");
				tmp_detail = json.getString("detail");
				tmp_date = json.getString("update");

				JSONArray photosJSONArray = json.getJSONArray("nproto_detail_pad_2");

				for (int i = 0; i < photosJSONArray.length(); i++) {

					JSONObject photoJSONObject = photosJSONArray.getJSONObject(i);
					String arr_pic = photoJSONObject.getString("photo");
					g_display.add(arr_pic);
				}

			} catch (JSONException j) {
				j.printStackTrace();
			}

			try {
				// Delays the UI update by one second; an interruption just ends the wait early.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			runOnUiThread(returnRes);
		}
	};

	private Runnable returnRes = new Runnable() {

		public void run() {

			for (int i = 0; i < g_display.size(); i++) {

				try {
					rd = new RowData(g_display.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}

				data.add(rd);
			}

			// Called after all rows are added, so the gallery redraws once.
			adapter.notifyDataSetChanged();
			news_title.setText(tmp_title);
			news_date.setText(tmp_date);
			news_detail.setText(Html.fromHtml(tmp_detail));

			layout_news_detail.setVisibility(View.VISIBLE);

			// The adapter count equals the number of rows just added, so there is one dot per
			// image.
			mDotsCount = g.getAdapter().getCount();

			mDotsimage = new ImageView[mDotsCount];

			// Dots are 18x18 px with a 5 px right margin, and all of them share this one params
			// object.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(18, 18);
			params.setMargins(0, 0, 5, 0);

			for (int i = 0; i < mDotsCount; i++) {
				mDotsimage[i] = new ImageView(getBaseContext());
				mDotsimage[i].setLayoutParams(params);
				mDotsimage[i].setPadding(2, 0, 1, 0);
				mDotsimage[i].setImageResource(R.drawable.pageview_news_unselected);

				mDotsLayout.addView(mDotsimage[i]);
			}

			// With no images, no dot is created or highlighted.
			if (mDotsCount > 0) {
				mDotsimage[0].setImageResource(R.drawable.pageview_news_selected);
			}

			g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView arg0, View arg1, int i, long arg3) {

					// Every dot is reset before the selected position i is marked.
					for (int j = 0; j < mDotsCount; j++) {
						mDotsimage[j].setImageResource(R.drawable.pageview_news_unselected);
					}

					mDotsimage[i].setImageResource(R.drawable.pageview_news_selected);
				}

				@Override
				public void onNothingSelected(AdapterView arg0) {
				}
			});
		}
	};

	/* Row data for the image gallery */
	private class RowData {
		protected String teaser_thumb;

		RowData(String teaser_thumb) {
			this.teaser_thumb = teaser_thumb;
		}

	}

	/**
	 * Inflates a new item view for each position without reusing convertView, and loads the photo
	 * URL through AppConfig.imageLoader with loading_detail shown meanwhile.
	 */
	public class ImageAdapter extends ArrayAdapter<RowData> {

		int mGalleryItemBackground;
		private Context context;
		private ImageLoader imageLoader;

		public ImageAdapter(Context context, List<RowData> objects) {

			super(context, 0, objects);
			this.context = context;
			imageLoader = new ImageLoader(getApplicationContext());
		}

		@Override
		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {

			RowData rowData = getItem(position);
			View item = getLayoutInflater().inflate(R.layout.adapter_news_detail, null);

			ImageView display_news_gallery = (ImageView) item.findViewById(R.id.display_news_gallery);
			// The image URL held in each row, as parsed from the "photo" field of the article
			// JSON.
			String photo = rowData.teaser_thumb;

			AppConfig.imageLoader(getBaseContext(), display_news_gallery, photo, R.drawable.loading_detail);

			/* Adjust XY image */
			display_news_gallery.setScaleType(ImageView.ScaleType.FIT_XY);
			display_news_gallery.setBackgroundResource(mGalleryItemBackground);

			return item;
		}

	}

	/* Download an image and size it to the screen width */
	@SuppressLint("NewApi")
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Shows no_image from construction; when the download fails, doInBackground returns null
		 * and onPostExecute leaves that placeholder.
		 */
		ImageView bmImage;
		Context context;

		public DownloadImageTask(Context ctx, ImageView bmImage1) {
			bmImage = bmImage1;
			context = ctx;

			bmImage1.setImageResource(R.drawable.no_image);

		}

		protected Bitmap doInBackground(String... arg0) {
			// Only the first URL argument is used.
			String uri = arg0[0];
			Bitmap bmp = null;
			try {
				URL url = new URL(uri);
				bmp = BitmapFactory.decodeStream(url.openStream());

			} catch (Exception e) {

				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			return bmp;

		}

		protected void onPostExecute(Bitmap result) {

			if (result != null) {

				int newHeight=0;
				int w0 = result.getWidth();
				int h0 = result.getHeight();

				int w1;
				int h1;
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				w1 = size.x;
				h1 = size.y;

				// Keeps the image's aspect ratio at full screen width. For example, an 800x600 image
				// on a 1080-wide screen gives 600/800*1080 = 810.
				newHeight = (int) (((float) h0 / w0) * w1);

				Log.e("image size", "image size >: "+w0+"x"+h0);
				Log.e("screen size", "image size >: "+w1+"x"+h1);
				Log.e("new size", "image size >: "+newHeight);

				// Both the image and the gallery g take the screen width and the scaled height; g
				// receives FrameLayout params, so they only take effect if its parent is a
				// FrameLayout.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w1, newHeight);
				bmImage.setLayoutParams(lp);
				g.setLayoutParams(new FrameLayout.LayoutParams(w1, newHeight));
				bmImage.setImageBitmap(result);
			}

		}
	}
}
