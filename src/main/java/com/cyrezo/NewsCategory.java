/*
 * Shows a scrolling list of news items that is fetched 20 at a time from ServicesAPI, either as
 * the plain listing or as the results of a search. Fetches run on background threads and pass
 * their parsed rows to handOver. handOver uses the loads ticket so that only the newest fetch
 * reaches returnRes or EndData on the UI thread. returnRes appends rows to the data Vector that
 * backs CustomAdapter and sets loadingMore again. onScroll then asks for the next page once the
 * footer comes into view. The search button, or clearing the search text, restarts the list at
 * page 1 through restartPaging; tapping a row opens NewsDetail, and each row's share button goes
 * through AppConfig.
 */
package com.cyrezo;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ImageLoader.ImageLoader;
import com.api.twitter.TwitterApp;
import com.google.analytics.tracking.android.EasyTracker;
import com.service.BitlyAndroid;
import com.service.ServicesAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCategory extends ListActivity implements View.OnClickListener,
		TextWatcher {

	CustomAdapter adapter;
	private Vector<RowData> data;
	RowData rd;
	private View footerView;
	private AbsListView.OnScrollListener onScrollListener;
	// Loading Data
	boolean loadingMore = false;
	/**
	 * True while the list shows search results; onScroll reads it to choose between the search
	 * fetch and the plain fetch for the next page.
	 */
	boolean search_state = false;
	/**
	 * Page number sent with the next request; it starts at 1 and is reset to 1 whenever a new list
	 * begins.
	 */
	private int page = 1;
	private String username = "";

	private ImageButton btn_search;
	private EditText edit_search;
	BitlyAndroid bitly;

	/**
	 * Parallel lists of one fetch: index i in all six describes one item. Each background thread
	 * fills its own, and handOver sets them here for returnRes on the UI thread.
	 */
	private ArrayList<String> news_id;
	private ArrayList<String> news_title;
	private ArrayList<String> news_detail;
	private ArrayList<String> news_thumb;
	private ArrayList<String> news_image_s;
	private ArrayList<String> news_image_share;
	/**
	 * Numbers the fetches. A search, or clearing it, starts a new list while an older fetch may
	 * still run; only the newest one hands its rows over.
	 */
	private final AtomicInteger loads = new AtomicInteger();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_category);

		// On API levels above 9, sets a thread policy that permits every operation, so StrictMode
		// does not flag disk or network work done on the UI thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Shorten URL
		BitlyAndroid.service = BitlyAndroid.BitlyService.BITLY;
		bitly = new BitlyAndroid(AppConfig.LOGIN, AppConfig.APIKEY);

		btn_search = (ImageButton) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);

		edit_search = (EditText) findViewById(R.id.edit_search);
		edit_search.addTextChangedListener(this);

		data = new Vector<RowData>();

		adapter = new CustomAdapter(this, data);

		// Footer shown below the rows while more pages may come; EndData removes it and
		// restartPaging puts it back.
		footerView = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.listfooter, null, false);
		// Added as not selectable, so only real rows reach onListItemClick.
		getListView().addFooterView(footerView, null, false);

		onScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The footer counts in totalItemCount, so with 20 rows (21 items) and
				// firstVisibleItem 16 plus 5 visible, 16+5 == 21 and page 2 is requested.
				// loadingMore is cleared before the thread starts, so the repeated onScroll calls
				// of one fling cannot start a second fetch before returnRes sets it again.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& loadingMore == true) {

					if (!search_state) {
						page += 1;
						loadingMore = false;
						Thread thread = new Thread(null, loadMoreListItems);
						thread.start();
						Log.e("TEST", page + " :> page");
					} else {
						page += 1;
						loadingMore = false;
						Thread thread = new Thread(null, SearchListItems);
						thread.start();
						Log.e("TEST", "more item search :> page");
					}

				}
			}
		};

		getListView().setOnScrollListener(onScrollListener);

		setListAdapter(adapter);

		getListView().setTextFilterEnabled(true);

		// First page is fetched at startup; loadingMore stays false until it arrives, so scrolling
		// cannot fetch ahead of it.
		Thread thread = new Thread(null, loadMoreListItems);
		thread.start();

	}

	////////////////////////////////////////////////////////////
	//======================= Set Twitter =======================
	////////////////////////////////////////////////////////////
	private TwitterApp mTwitter;
	private boolean postToTwitter = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Check Connection
		AppConfig.checkConnection(this);

		// A new TwitterApp is built on each resume, and the login listener is attached again each
		// time.
		mTwitter = new TwitterApp(this, "YOUR_TWITTER_CONSUMER_KEY",
				"YOUR_TWITTER_CONSUMER_SECRET");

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

	////////////////////////////////////////////////////////////
	//================== Loading Detail News ===================
	////////////////////////////////////////////////////////////
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Positions map straight into the adapter because the list has no header and the footer is
		// not clickable.
		RowData data = adapter.getItem(position);
		Intent detail = new Intent(this, NewsDetail.class);
		detail.putExtra(NewsDetail.NEWS_ID, data.news_id);
		detail.putExtra(NewsDetail.NEWS_TITLE, data.news_title);
		detail.putExtra(NewsDetail.NEWS_DETAIL, data.news_detail);
		detail.putExtra(NewsDetail.NEWS_THUMB, data.news_thumb);
		detail.putExtra(NewsDetail.NEWS_IMAGE_S, data.news_image_s);
		startActivity(detail);
		super.onListItemClick(l, v, position, id);
	}

	////////////////////////////////////////////////////////////
	//==================== List items for news =================
	////////////////////////////////////////////////////////////
	private Runnable loadMoreListItems = new Runnable() {

		@Override
		public void run() {

			// Takes this fetch's ticket; any later fetch raises the counter, which turns this
			// fetch's handOver calls into no-ops.
			final int load = loads.incrementAndGet();
			// Create list items for news, this fetch's own
			final ArrayList<String> news_id = new ArrayList<String>();
			final ArrayList<String> news_title = new ArrayList<String>();
			final ArrayList<String> news_detail = new ArrayList<String>();
			final ArrayList<String> news_thumb = new ArrayList<String>();
			final ArrayList<String> news_image_s = new ArrayList<String>();
			final ArrayList<String> news_image_share = new ArrayList<String>();

			try {

				// Reads page at the moment the thread runs; 20 is the page size.
				JSONArray jsonData = new JSONArray(
						ServicesAPI.getNewsList(page, 20));

				// An empty page means no more data. EndData removes the footer and the scroll
				// listener, so no scroll loads more of this list; restartPaging arms a new one.
				if (jsonData.length() != 0) {

					for (int i = 0; i < jsonData.length(); i++) {

						// If parsing throws part way through, the catch below keeps the rows
						// parsed so far, and returnRes still appends them.
						JSONObject row = jsonData.getJSONObject(i);

						String id = row.getString("id");
						String title = row.getString("title");
						String detail = row.getString("subtitle_short");
						String thumb = row.getString("nproto_aquare_pad");
						String image_s = row.getString("nproto_detail_pad");
						String image_share = row.getString("nproto_share");

						news_id.add(id);
						news_title.add(title);
						news_detail.add(detail);
						news_thumb.add(thumb);
						news_image_s.add(image_s);
						news_image_share.add(image_share);
					}
				} else {
					// Runs before the returnRes handover below, because both are posted in order
					// to the UI thread; the later empty returnRes adds no rows.
					handOver(load, EndData, news_id, news_title, news_detail, news_thumb, news_image_s, news_image_share);
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				// Waits one second before handing rows over; an interrupt just ends the wait
				// early.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			// Lists built in this thread are handed over whole; this thread does not touch them
			// afterwards.
			handOver(load, returnRes, news_id, news_title, news_detail, news_thumb, news_image_s, news_image_share);

		}
	};

	////////////////////////////////////////////////////////////
	//==================== List items for search ================
	////////////////////////////////////////////////////////////

	private Runnable SearchListItems = new Runnable() {

		@Override
		public void run() {

			final int load = loads.incrementAndGet();
			// Create list items for search news, this fetch's own
			final ArrayList<String> news_id = new ArrayList<String>();
			final ArrayList<String> news_title = new ArrayList<String>();
			final ArrayList<String> news_detail = new ArrayList<String>();
			final ArrayList<String> news_thumb = new ArrayList<String>();
			final ArrayList<String> news_image_s = new ArrayList<String>();
			final ArrayList<String> news_image_share = new ArrayList<String>();

			try {

				// The query is the search box's current text, read from this background thread
				// when it runs, so later typing can change what the next page searches for.
				JSONArray jsonData = new JSONArray(
						ServicesAPI.getNewsList(edit_search.getText()
								.toString(), page, 20));

				if (jsonData.length() != 0) {

					for (int i = 0; i < jsonData.length(); i++) {

						JSONObject row = jsonData.getJSONObject(i);

						String id = row.getString("id");
						String title = row.getString("title");
						String detail = row.getString("subtitle_short");
						String thumb = row.getString("nproto_aquare_pad");
						String image_s = row.getString("nproto_detail_pad");
						String image_share = row.getString("nproto_share");

						news_id.add(id);
						news_title.add(title);
						news_detail.add(detail);
						news_thumb.add(thumb);
						news_image_s.add(image_s);
						news_image_share.add(image_share);
					}
				} else {
					handOver(load, EndData, news_id, news_title, news_detail, news_thumb, news_image_s, news_image_share);
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			handOver(load, returnRes, news_id, news_title, news_detail, news_thumb, news_image_s, news_image_share);

		}
	};

	/* Runs step on the UI thread with one fetch's rows, unless a newer fetch has started since */
	private void handOver(final int load, final Runnable step, final ArrayList<String> id,
			final ArrayList<String> title, final ArrayList<String> detail, final ArrayList<String> thumb,
			final ArrayList<String> image_s, final ArrayList<String> image_share) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Compares against the ticket current when this runs on the UI thread, not when it
				// was posted, so a fetch started in between still wins.
				if (load != loads.get())
					return;
				// Fields are set and step runs in the same UI-thread task, so no other handover
				// can swap the lists while step reads them.
				news_id = id;
				news_title = title;
				news_detail = detail;
				news_thumb = thumb;
				news_image_s = image_s;
				news_image_share = image_share;
				step.run();
			}
		});
	}

	////////////////////////////////////////////////////////////
	//==================== Set List Items ====================
	////////////////////////////////////////////////////////////

	private Runnable returnRes = new Runnable() {

		@Override
		public void run() {
			// The six lists have equal lengths because each fetch adds to all of them together for
			// every row.
			for (int i = 0; i < news_id.size(); i++) {
				try {
					// The index restarts at 0 for each page, so mId is a position within its own
					// page, not within the whole list.
					rd = new RowData(i, news_id.get(i), news_title.get(i),
							news_detail.get(i), news_thumb.get(i),
							news_image_s.get(i), news_image_share.get(i));

				} catch (Exception e) {
					e.printStackTrace();
				}
				// data is the list the adapter wraps, so appending here is enough once
				// notifyDataSetChanged runs.
				data.add(rd);
			}
			adapter.notifyDataSetChanged();
			// Re-arms onScroll so that reaching the footer can request the next page.
			loadingMore = true;
		}
	};

	////////////////////////////////////////////////////////////
	//==================== End Data ===================
	////////////////////////////////////////////////////////////

	private Runnable EndData = new Runnable() {

		@Override
		public void run() {
			// With the footer removed and the listener cleared, this list gets no further pages
			// until restartPaging.
			loadingMore = false;
			getListView().removeFooterView(footerView);
			getListView().setOnScrollListener(null);
		}

	};

	////////////////////////////////////////////////////////////
	//======================= Class RowData ===========================
	////////////////////////////////////////////////////////////
	private class RowData {
		/**
		 * Index of the row within the page it arrived in.
		 */
		protected int mId;
		protected String news_id;
		protected String news_title;
		protected String news_detail;
		protected String news_thumb;
		protected String news_image_s;
		protected String news_image_share;

		RowData(int id, String news_id, String news_title, String news_detail,
				String news_thumb, String news_image_s, String news_image_share) {
			mId = id;
			this.news_id = news_id;
			this.news_title = news_title;
			this.news_detail = news_detail;
			this.news_thumb = news_thumb;
			this.news_image_s = news_image_s;
			this.news_image_share = news_image_share;
		}
	}

	// Set View Holder
	static class ViewHolder {
		TextView title;
		TextView detail;
		ImageView image;
		Button btn_share;
		Button btn_detail;
	}

	////////////////////////////////////////////////////////////
	//================= Custom Array Adapter ================
	////////////////////////////////////////////////////////////
	private class CustomAdapter extends ArrayAdapter<RowData> {

		/**
		 * Built from the application context, so it does not hold a reference to the activity.
		 */
		private ImageLoader imageLoader;
		private Activity activity;

		public CustomAdapter(Activity a, List<RowData> objects) {
			// Resource 0 is passed because getView inflates its own layout; objects is the
			// activity's data Vector, so clear() and returnRes both change that same list.
			super(a, 0, objects);
			activity = a;
			imageLoader = new ImageLoader(a.getApplicationContext());
		}

		////////////////////////////////////////////////////////////
		//=================== Set Adapter ====================
		////////////////////////////////////////////////////////////
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			RowData item = getItem(position);

			// A recycled view keeps its ViewHolder in its tag, so findViewById runs only when a
			// row view is first inflated.
			if (convertView == null) {

				LayoutInflater inflator = (LayoutInflater) activity.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
						convertView = inflator.inflate(R.layout.adapter_news, parent, false);

				// Creates a ViewHolder and stores references to the child views
				holder = new ViewHolder();
				// Find by ID
				holder.title = (TextView) convertView.findViewById(R.id.title_news);
				holder.detail = (TextView) convertView.findViewById(R.id.detail_news);
				holder.image = (ImageView) convertView.findViewById(R.id.news_image);
				holder.btn_share = (Button) convertView.findViewById(R.id.btn_share_news);
				// Store the holder with the view
				convertView.setTag(holder);

			} else {
				// Get the ViewHolder back to get fast UI access instead of inflate
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(item.news_title);
			holder.detail.setText(item.news_detail);

			ImageView image = holder.image;

			// Loads the row's thumbnail into the reused ImageView and falls back to no_image.
			AppConfig.imageLoader(NewsCategory.this.getBaseContext(), image, item.news_thumb,
					R.drawable.no_image);

			// The listener is set again on every bind so a recycled row does not keep an old one;
			// it shares AppConfig.URL_SITE whatever the row.
			holder.btn_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					AppConfig.clickShare(NewsCategory.this, AppConfig.URL_SITE);

				}
			});

			return convertView;
		}
	}

	////////////////////////////////////////////////////////////
	//============================== Twitter ===================
	////////////////////////////////////////////////////////////
	private void setTwitter(int position) {
		// With no access token this only starts authorization; the login listener reports the
		// result, and nothing is posted on this call.
		if (!mTwitter.hasAccessToken()) {
			mTwitter.authorize();
		} else {
			RowData data = adapter.getItem(position);
			
			try {
				
				// Shortens the site URL, not an item URL; the tweet text is the processed title,
				// then a space, then the short link.
				String short_url= bitly.getShortUrl(AppConfig.URL_SITE);
				postToTwitter(data.news_image_share, AppConfig.strMarquee(data.news_title) + " " + short_url);
				
			} catch (Exception e) {
				// Any failure in shortening or in starting the post is only printed.
				e.printStackTrace();
			}
		}
	}

	//======================Share FACEBOOK========================================
	private void setFacebook(int position) {
	}

	private void publishFeedDialog(int position) {
		RowData data = adapter.getItem(position);

	}

	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onComplete(String value) {
			String username = mTwitter.getUsername();
			// An empty username is shown as "No Name" in the toast.
			username = (username.equals("")) ? "No Name" : username;

			postToTwitter = true;

			Toast.makeText(
					getBaseContext(),
					"Connected to Twitter as " + username + "",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(String value) {
			Toast.makeText(getBaseContext(),
					"Twitter connection failed", Toast.LENGTH_LONG)
					.show();
		}
	};

	private void postToTwitter(final String path, final String message) {

		// Downloads the share image, stores it through AppConfig to get a content Uri, turns that
		// into a file path and uploads it with the message; all of this runs off the UI thread.
		new Thread() {
			@Override
			public void run() {
				int what;

				Bitmap bitmap = AppConfig.getBitmapFromURL(path);

				Uri uri = AppConfig.getImageUri(getApplicationContext(),
						bitmap);

				File f = new File(AppConfig
						.getRealPathFromURI(NewsCategory.this, uri));

				try {
					mTwitter.uploadPic(f, message);
					what = 0;
				} catch (Exception ex) {
					what = 1;
				}
				// what is 0 on success and 1 on any exception; mHandler turns it into a toast.
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}

		}.start();

	}

	/**
	 * Created during field initialization on the UI thread, so handleMessage runs there and may
	 * show toasts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String text = (msg.what == 0) ? "Posted to Twitter"
					: "Post to Twitter failed";
			Toast.makeText(NewsCategory.this.getBaseContext(), text,
					Toast.LENGTH_SHORT).show();
		}
	};

	////////////////////////////////////////////////////////////
	//==================== On Click (Search Button) =============
	////////////////////////////////////////////////////////////

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_search) {
			// Whitespace-only text counts as empty and only shows a toast.
			if (edit_search.getText().toString().trim().length() != 0) {
				page = 1;
				loadingMore = false;
				search_state = true;
				// Restores the footer and scroll listener in case EndData removed them from the
				// previous list.
				restartPaging();

				Thread thread = new Thread(null, SearchListItems);
				thread.start();
				// Clearing here is done before the new fetch's rows can arrive, since those are
				// appended later on this same UI thread.
				adapter.clear();
				adapter.notifyDataSetChanged();
			} else {
				Toast toast = Toast.makeText(getBaseContext(),
						"กรุณาใส่ข้อความที่ต้องการ", Toast.LENGTH_SHORT);
				toast.show();
			}

			// Runs whether or not a search was started.
			hideSoftKeyboard();
		}

	}

	/* A new list starting at page 1 pages again, even after EndData stopped the previous one */
	private void restartPaging() {
		// Checks the footer count first so the footer is not added twice when the previous list
		// never reached EndData.
		if (getListView().getFooterViewsCount() == 0)
			getListView().addFooterView(footerView, null, false);
		getListView().setOnScrollListener(onScrollListener);
	}

	private void hideSoftKeyboard() {
		// Only hides the keyboard when an EditText has focus.
		if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					edit_search.getWindowToken(), 0);
		}
	}

	////////////////////////////////////////////////////////////
	//==================== Google Analytics =================
	////////////////////////////////////////////////////////////

	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics activity session, which onStop ends.
		EasyTracker easyTracker = EasyTracker.getInstance(NewsCategory.this);
		easyTracker.activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker easyTracker = EasyTracker.getInstance(NewsCategory.this);
		easyTracker.activityStop(this);
	}

	////////////////////////////////////////////////////////////
	//==================== onKeyDown =========================
	////////////////////////////////////////////////////////////

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// getParent() is the hosting tab activity when this runs inside a tab; returning true
			// stops the default back behaviour from finishing this activity.
			AppConfig.DialogExit(getParent());
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	////////////////////////////////////////////////////////////
	//====== Override Function TextWatcher (Search View) =========
	////////////////////////////////////////////////////////////
	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Matches removals that start at index 0 and insert nothing while in search mode, e.g.
		// select-all-delete of "abc" gives start 0, before 3, count 0; backspacing the last char
		// of "abc" gives start 2 and does not match.
		if (search_state && start <= 0 && before > 0 && count <= 0) {
			page = 1;
			// Blocks scroll loads until the first page has arrived, as a new search does.
			loadingMore = false;
			// Goes back to the plain listing from page 1; its new ticket makes any search fetch
			// still running drop its rows.
			Thread thread = new Thread(null, loadMoreListItems);
			thread.start();
			adapter.clear();
			adapter.notifyDataSetChanged();
			// Cleared so the next onScroll pages the plain listing, not the search.
			search_state = false;
			restartPaging();
		}
	}

	////////////////////////////////////////////////////////////
	//// End of FILE//////////////////////////////////////////
	////////////////////////////////////////////////////////////
}
