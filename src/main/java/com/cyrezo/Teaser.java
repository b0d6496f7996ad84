/*
 * Shows a paged list of teasers inside a sliding side-menu layout, with sharing and Twitter
 * posting for an item. A background thread fetches one page of 20 items as JSON into parallel
 * lists. The UI thread then turns those lists into RowData rows for CustomAdapter. Scrolling to
 * the list's end asks for the next page, and the loadingMore flag keeps one request in flight at a
 * time. An empty page removes the footer and scroll listener, so paging stops.
 */
package com.cyrezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ImageLoader.ImageLoader;
import com.api.twitter.TwitterApp;
import com.google.analytics.tracking.android.EasyTracker;
import com.service.BitlyAndroid;
import com.service.ServicesAPI;
import com.brarivan.MyHorizontalScrollView;
import com.brarivan.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Teaser extends Activity {

	/**
	 * String resource id, not text; setText(int) resolves it into the navigation title.
	 */
	private static int TITLE_NAME = R.string.menu_program;
	private TextView nav_title;

	private Vector<RowData> data;
	RowData rd;
	private CustomAdapter adapter;
	private LayoutInflater mInflater;

	private LinearLayout layout_loading;
	private ListView list_content;

	/**
	 * One-based page number for ServicesAPI.getTeaserList. The first fetch uses 1, and each
	 * end-of-list fetch increments it first, giving 2, 3 and so on.
	 */
	private int page = 1;
	/**
	 * True only after a page has been added to the list; the scroll listener needs it before
	 * starting a fetch and clears it at once.
	 */
	boolean loadingMore = false;

	/**
	 * Parallel lists filled by the background thread: index i in each list belongs to the same
	 * JSON item. They are replaced on every fetch, so they hold only the latest page.
	 */
	private ArrayList<String> teaser_id;
	private ArrayList<String> teaser_title;
	private ArrayList<String> teaser_subtitle;
	private ArrayList<String> teaser_thumb;
	private ArrayList<String> teaser_square;
	private ArrayList<String> teaser_image_s;
	private ArrayList<String> teaser_onair;
	private ArrayList<String> teaser_detail;
	
	BitlyAndroid bitly;

	View footerView;

	private String username = "";
	private boolean postToTwitter = false;
	private TwitterApp mTwitter;

	/**
	 * Sizes the scroll view's children so the menu panel leaves the slide button's width of the
	 * app visible.
	 */
	static class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {
		int btnWidth;
		View btnSlide;

		public SizeCallbackForMenu(View btnSlide) {
			super();
			this.btnSlide = btnSlide;
		}

		public void onGlobalLayout() {
			// Captures the button width after layout; getViewSize uses this value, and it stays 0
			// until layout has run.
			btnWidth = btnSlide.getMeasuredWidth();
			System.out.println("btnWidth=" + btnWidth);
		}

		public void getViewSize(int idx, int w, int h, int[] dims) {
			dims[0] = w;
			dims[1] = h;
			if (idx == 0) {
				// Only child 0, the menu, is narrowed: for a 480-wide screen and a 60-wide button
				// the menu gets 420.
				dims[0] = w - btnWidth;
			}
		}
	}

	static class ClickListenerForScrolling implements View.OnClickListener {
		HorizontalScrollView scrollView;
		View menu;

		public ClickListenerForScrolling(HorizontalScrollView scrollView,
				View menu) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

		/**
		 * Toggles the menu through the shared static ViewUtils.menuOut. Scrolling to x=0 reveals
		 * the menu; scrolling to the menu's width shows the app again.
		 */
		public void onClick(View v) {
			int menuWidth = menu.getMeasuredWidth();

			menu.setVisibility(View.VISIBLE);
			if (!ViewUtils.menuOut) {
				scrollView.smoothScrollTo(0, 0);
				ViewUtils.menuOut = true;

			} else {
				scrollView.smoothScrollTo(menuWidth, 0);
				ViewUtils.menuOut = false;
			}
		}
	}

	private MyHorizontalScrollView scrollView;
	private View menu;
	private View app;
	private ImageButton btnSlide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(this);

		scrollView = (MyHorizontalScrollView) inflater.inflate(
				R.layout.horz_scroll_with_list_menu, null);
		setContentView(scrollView);

		/********************* Menu*********************/

		menu = inflater.inflate(R.layout.horz_scroll_menu, null);
		// The app view is the second child of the scroll view; its tab bar holds the slide button
		// and the title.
		app = inflater.inflate(R.layout.teaser, null);
		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		android.widget.ListView listView = (ListView) menu.findViewById(R.id.list);
		// Builds the side menu list, passing this screen's menu constant.
		ViewUtils.initListView(this, listView, scrollView, menu,ViewUtils.Menu_Teaser,false);
		btnSlide = (ImageButton) tabBar.findViewById(R.id.BtnSlide);
		btnSlide.setOnClickListener(new ClickListenerForScrolling(scrollView,menu));
		nav_title = (TextView) tabBar.findViewById(R.id.nav_title);
		nav_title.setText(TITLE_NAME);

		final View[] children = new View[] { menu, app };
		// Scroll to app (view[1]) when layout finished.
		int scrollToViewIdx = 1;
		scrollView.initViews(children, scrollToViewIdx,
				new SizeCallbackForMenu(btnSlide));

		/********************* Menu*********************/
		setupContent();

		// Sets the static shortening service before creating the client that setTwitter later
		// uses.
		BitlyAndroid.service = BitlyAndroid.BitlyService.BITLY;
		bitly = new BitlyAndroid(AppConfig.LOGIN, AppConfig.APIKEY); 
	}

	/**
	 * Runs off the UI thread: it fetches the current page, parses each object's fields into the
	 * lists, then posts returnRes. A JSONException stops parsing, but returnRes still runs with
	 * whatever was collected.
	 */
	private Runnable loadMoreListItems = new Runnable() {
		public void run() {

			teaser_id = new ArrayList<String>();
			teaser_title = new ArrayList<String>();
			teaser_subtitle = new ArrayList<String>();
			teaser_thumb = new ArrayList<String>();
			teaser_square = new ArrayList<String>();
			teaser_image_s = new ArrayList<String>();
			teaser_onair = new ArrayList<String>();
			teaser_detail = new ArrayList<String>();

			try {
				String jsondata = ServicesAPI.getTeaserList(page, 20);
				JSONArray jsonarray = new JSONArray(jsondata);
				if (jsonarray.length() != 0) {
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject json_data = jsonarray.getJSONObject(i);

						String id = json_data.getString("id");
						String name = json_data.getString("name");
						String onair = json_data.getString("onair");
						String sub = json_data.getString("sub");
						String thumb = json_data.getString("thumb_tablet");
						String square = json_data.getString("thumb_tablet");
						String imgs = json_data.getString("thumb_share");

						teaser_id.add(id);
						teaser_title.add(name);
						teaser_onair.add(onair);
						teaser_subtitle.add(sub);
						teaser_thumb.add(thumb);
						teaser_square.add(square);
						teaser_image_s.add(imgs);
						teaser_detail.add("");
					}
				} else {
					// An empty array means there are no more pages; EndData must touch views, so
					// it runs on the UI thread.
					runOnUiThread(EndData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			// returnRes runs even for an empty or failed page, which also hides the loading panel
			// after the first fetch.
			runOnUiThread(returnRes);

		}
	};

	private Runnable returnRes = new Runnable() {

		public void run() {

			// Appends to data, so earlier pages stay. The row index i restarts at 0 for each page.
			for (int i = 0; i < teaser_id.size(); i++) {
				try {
					rd = new RowData(i, teaser_id.get(i),
							teaser_title.get(i), teaser_subtitle.get(i),
							teaser_thumb.get(i), teaser_square.get(i),
							teaser_image_s.get(i), teaser_onair.get(i),
							teaser_detail.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
				data.add(rd);
			}
			adapter.notifyDataSetChanged();
			// Re-arms the scroll listener for the next page only after this page is visible.
			loadingMore = true;

			// Close ProgressBar
			list_content.setVisibility(View.VISIBLE);
			layout_loading.setVisibility(View.GONE);

		}
	};

	private Runnable EndData = new Runnable() {

		public void run() {
			loadingMore = false;
			// Removing the footer and the listener ends paging for good in this activity.
			list_content.removeFooterView(footerView);
			list_content.setOnScrollListener(null);
		}
	};

	private void setupContent() {

		list_content = (ListView) app.findViewById(R.id.list_content);
		layout_loading = (LinearLayout) app
				.findViewById(R.id.layout_loading);

		// The list stays hidden behind the loading panel until returnRes shows the first page.
		list_content.setVisibility(View.GONE);
		layout_loading.setVisibility(View.VISIBLE);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		data = new Vector<RowData>();

		adapter = new CustomAdapter(this, data);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.listfooter, null, false);
		// Added before setAdapter, as older ListView versions require; it is not selectable, so
		// item clicks never land on it.
		list_content.addFooterView(footerView, null, false);
		list_content.setAdapter(adapter);

		list_content.setTextFilterEnabled(true);

		list_content
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

						// True when the last row, counting the footer, is on screen: with 20 rows
						// plus the footer, 14 + 7 == 21 fires.
						if (((firstVisibleItem + visibleItemCount) == totalItemCount)) {

							if (loadingMore) {
								page++;
								loadingMore = false;
								Thread thread = new Thread(null,
										loadMoreListItems);
								thread.start();
								Log.e("TEST", page + " :> page");
							}

						}

					}
				});

		list_content
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The footer is the only extra row and comes after the data, so position
						// indexes data directly.
						Teaser.RowData item = adapter.getItem(position);

						Intent intent = new Intent(Teaser.this,
								TeaserDetail.class);
						intent.putExtra(TeaserDetail.TEASER_ID,
								item.teaser_id);
						intent.putExtra(TeaserDetail.TEASER_TITLE,
								item.teaser_title);
						intent.putExtra(TeaserDetail.TEASER_SUBTITLE,
								item.teaser_subtitle);
						// The detail screen's thumb extra is filled from teaser_square.
						intent.putExtra(TeaserDetail.TEASER_THUMB,
								item.teaser_square);
						intent.putExtra(TeaserDetail.TEASER_IMAGE_S,
								item.teaser_image_s);
						intent.putExtra(TeaserDetail.TEASER_ONAIR,
								item.teaser_onair);
						intent.putExtra(TeaserDetail.TEASER_DETAIL,
								item.teaser_detail);
						startActivity(intent);

					}
				});

		// Loads page 1; there is no scroll trigger until this fetch finishes.
		Thread thread = new Thread(null, loadMoreListItems);
		thread.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppConfig.checkConnection(this);
		// A new client and listener are created on every resume.
		mTwitter = new TwitterApp(Teaser.this, "YOUR_TWITTER_CONSUMER_KEY",
				"YOUR_TWITTER_CONSUMER_SECRET");
		mTwitter.setListener(mTwLoginDialogListener);
	}

	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		public void onComplete(String value) {
			// This local variable shadows the username field, so the field is never set; an empty
			// name is shown as "No Name".
			String username = mTwitter.getUsername();
			username = (username.equals("")) ? "No Name" : username;
			postToTwitter = true;
			Toast.makeText(getBaseContext(),
					"Connected to Twitter as " + username, Toast.LENGTH_LONG)
					.show();
		}

		public void onError(String value) {
			Toast.makeText(getBaseContext(), "Twitter connection failed",
					Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void onPause() {
		super.onPause();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One list row. mId is the row's index within its page, not within the whole list.
	 */
	private class RowData {
		protected int mId;
		protected String teaser_id;
		protected String teaser_title;
		protected String teaser_subtitle;
		protected String teaser_thumb;
		protected String teaser_square;
		protected String teaser_image_s;
		protected String teaser_onair;
		protected String teaser_detail;

		RowData(int id, String id_i, String title, String subtitle,
				String thumb, String square, String image_s, String onair,
				String detail) {
			mId = id;
			teaser_id = id_i;
			teaser_title = title;
			teaser_subtitle = subtitle;
			teaser_thumb = thumb;
			teaser_square = square;
			teaser_image_s = image_s;
			teaser_onair = onair;
			teaser_detail = detail;
		}

	}

	/**
	 * Finds each child view on first request and caches it, so a recycled row skips further
	 * lookups.
	 */
	private class ViewHolder {
		private View mRow;

		private TextView title = null;
		private TextView detail = null;
		private ImageView image = null;
		private Button btn_share = null;

		public ViewHolder(View row) {
			mRow = row;
		}

		public TextView gettitle() {
			if (title == null) {
				title = (TextView) mRow.findViewById(R.id.title_teaser);
			}
			return title;
		}

		public TextView getdetail() {
			if (detail == null) {
				detail = (TextView) mRow.findViewById(R.id.detail_teaser);
			}
			return detail;
		}

		public ImageView getImage() {
			if (image == null) {
				image = (ImageView) mRow.findViewById(R.id.teaser_image);
			}
			return image;
		}

		public Button getButtonShare() {
			if (btn_share == null) {
				btn_share = (Button) mRow.findViewById(R.id.btn_share_teaser);
			}
			return btn_share;
		}

	}

	private class CustomAdapter extends ArrayAdapter<RowData> {

		public CustomAdapter(Context context, List<RowData> objects) {
			// Resource 0 is never inflated by the base class, because getView builds every row
			// itself.
			super(context, 0, objects);
		}

		ImageLoader imageLoader = new ImageLoader(getApplicationContext());

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;
			RowData item = getItem(position);

			// A new row gets its holder stored as its tag; a recycled convertView already carries
			// one.
			if (convertView == null) {
				row = mInflater.inflate(R.layout.adapter_teaser, null);
				ViewHolder holder = new ViewHolder(row);
				row.setTag(holder);
			} else {
				row = convertView;
			}
			ViewHolder holder = (ViewHolder) row.getTag();
			holder.gettitle().setText(item.teaser_title);
			holder.getdetail().setText(item.teaser_subtitle);

			ImageView preview_image = holder.getImage();
			AppConfig.imageLoader(getBaseContext(), preview_image,
					item.teaser_thumb, R.drawable.no_image);

			Button btn_share = holder.getButtonShare();
			// The listener is replaced on every bind, and every row shares the same site URL.
			btn_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConfig.clickShare(Teaser.this,
							AppConfig.URL_SITE);
				}
			});
			return row;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed here, so the activity closes only through the exit dialog.
		case KeyEvent.KEYCODE_BACK:
			AppConfig.DialogExit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
	    super.onStart();
	    // Paired with activityStop in onStop so analytics sees this screen's visible span.
	    EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}

	private void setTwitter(int position) {

		// Without a stored token this starts authorization instead of posting. The user must tap
		// again after login.
		if (mTwitter.hasAccessToken()) {

			Teaser.RowData item = adapter.getItem(position);

			try {
				String uri = bitly.getShortUrl(AppConfig.URL_SITE);
				// The text is a fixed prefix, the quoted title, then the short link. Failures in
				// shortening or posting are only printed.
				postToTwitter(item.teaser_image_s, "ติดตามรับชม \"" + item.teaser_title + "\" " + uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			mTwitter.authorize();
		}
	}

	private void postToTwitter(final String imgs, final String txt) {

		// Download and upload block, so they run on a new thread; the result reaches the UI
		// through mHandler.
		new Thread() {
			@Override
			public void run() {
				int what = 0;
				Bitmap img;
				img = AppConfig.getBitmapFromURL(imgs);
				Uri imgUri = AppConfig.getImageUri(getApplicationContext(), img);
				File imgpath = new File(AppConfig.getRealPathFromURI(Teaser.this, imgUri));

				try {
					mTwitter.uploadPic(imgpath, txt);
				} catch (Exception e) {
					// Only an upload exception gives code 1. A failure while fetching or saving
					// the image throws out of run and sends no message.
					what = 1;
				}
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		}.start();
	}

	/**
	 * Made while the activity is built on the main thread, so the no-argument Handler posts its
	 * toasts there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String text = msg.what == 0 ? "Posted to Twitter"
					: "Post to Twitter failed";
			Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
		}
	};

	private void setFacebook(int position) {
	}

	private void publishFeedDialog(int position) {
	}
}
