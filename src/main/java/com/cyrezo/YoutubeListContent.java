/*
 * Shows the videos of one YouTube playlist as a list that loads a page at a time, and opens a
 * tapped video in YoutubePlayer. The playlist id arrives as an intent extra. A background Runnable
 * fetches a page, then fetches the view count of each video, filling parallel lists. It then posts
 * returnRes to the UI thread, or EndData for an empty page, and returnRes turns the lists into
 * EntryItems appended to the list the adapter shares. The loadingMore flag is false while a page
 * loads and is set true only by returnRes when a nextPageToken exists, which keeps scroll loads
 * from overlapping. Each row can also be shared through the system chooser or as a Twitter post
 * carrying the video's thumbnail.
 */
package com.cyrezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.service.YoutubeAPI;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeListContent extends Activity implements View.OnClickListener{
	
	/**
	 * Key of the intent extra that carries the playlist id; the starting intent must have extras,
	 * because onCreate calls getString on the bundle directly.
	 */
	public static final String YOUTUBE_PLAYLIST_ID = "youtube_playlist_id";
	
	private String yt_playlist_id;
	
	private ImageButton btn_back, btn_share;
	private TextView nav_detail_title;
	private Bundle bundle;
	private ListView list_content;
	private View footerView;
	private LinearLayout layout_loading;
	private TwitterApp mTwitter;
	
	private boolean postToTwitter = false;
	
	private EntryAdapter adapter;
	private ArrayList<Item> items = new ArrayList<Item>();
	
	/**
	 * True only while another page can be requested; it is written by the loader thread and read
	 * by the scroll listener on the UI thread.
	 */
	boolean loadingMore = false;
	/**
	 * Null for the first request, so the call without a token is made, and null again after the
	 * last page, when returnRes removes the scroll listener so no further request follows.
	 */
	private String nextPageToken = null;
	
	/**
	 * Refilled by the loader thread for one page and read by returnRes on the UI thread; index i
	 * of vdoId, vdotitle, vdoview and thumbnail describes the same video.
	 */
	private ArrayList<String> vdoId;
	private ArrayList<String> vdotitle;
	private ArrayList<String> vdoview;
	private ArrayList<String> thumbnail;
	private ArrayList<String> published;
	
	//Bitly
	BitlyAndroid bitly;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube_listcontent);
		
		// service is a static field, so choosing BITLY here applies to every BitlyAndroid user in
		// the process, not just this screen.
		BitlyAndroid.service = BitlyAndroid.BitlyService.BITLY;
		bitly = new BitlyAndroid(AppConfig.LOGIN, AppConfig.APIKEY);
		
		bundle = this.getIntent().getExtras();
		yt_playlist_id = bundle.getString(YOUTUBE_PLAYLIST_ID);
		
		//Navigation Buttons Detail Layout
		nav_detail_title = (TextView) findViewById(R.id.nav_detail_title);
		nav_detail_title.setText(R.string.menu_video);
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_share = (ImageButton) findViewById(R.id.btn_share);
		btn_share.setVisibility(View.GONE);
		
		list_content = (ListView) findViewById(R.id.list_content);
		layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
		
		// The list stays hidden behind the loading view until returnRes or EndData shows it after
		// the first page arrives.
		list_content.setVisibility(View.GONE);
		layout_loading.setVisibility(View.VISIBLE);
		adapter = new EntryAdapter(this, items);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.listfooter, null, false);
		// Passing isSelectable false keeps the footer out of item clicks, and with no header view
		// a click position indexes items directly.
		list_content.addFooterView(footerView, null, false);
		list_content.setAdapter(adapter);
	
		list_content.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView v, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last row, the footer, is on screen; e.g. rows 8 to 11 visible out
				// of 12 give 8 + 4 == 12.
				if(firstVisibleItem + visibleItemCount == totalItemCount && loadingMore){
					// Cleared before the thread starts so that the many onScroll calls during one
					// fling start a single load.
					loadingMore = false;
					Thread thread = new Thread(null, loadMoreListItems);
					thread.start();
				}
			}
		});
		
		list_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// Section rows open nothing; only an EntryItem carries a video id.
				if(!items.get(position).isSection()){
					EntryItem fullObject = (EntryItem) items.get(position);
					Intent intent = new Intent(YoutubeListContent.this, YoutubePlayer.class);
					intent.putExtra("youtubeId", fullObject.vdoId);
					startActivity(intent);
				}
			}
		});
		// First page load; the spinner stays until it finishes.
		Thread thread = new Thread(null, loadMoreListItems);
		thread.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();

		//Check network connection state
		AppConfig.checkConnection(this);
		
		// A new TwitterApp and listener are made on every resume, so mTwitter is null until the
		// first onResume has run.
		mTwitter = new TwitterApp(this, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        mTwitter.setListener(mTwLoginDialogListener);
	}
	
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
	
	public void onStart()
    {
        super.onStart();
        // Start and stop are reported in pairs so the analytics session spans only the time the
        // screen is visible.
        EasyTracker.getInstance(this).activityStart(this);
    }
 
    public void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back :
			this.finish();
			break;
		default :
			break;
		}
	}
	
	// Load More Function
		private Runnable loadMoreListItems = new Runnable() {
		public void run() {
			// Cleared here as well, so the initial load started by onCreate follows the same rule
			// as scroll loads.
			loadingMore = false;
			
			// Fresh lists for each page, so returnRes appends only this page's videos and never
			// repeats earlier ones.
			vdoId = new ArrayList<String>();
			vdotitle = new ArrayList<String>();
			thumbnail = new ArrayList<String>();
			vdoview = new ArrayList<String>();
			
			try {
					String call_playlist = null;
					//Get First Part
					if(nextPageToken == null)	
						call_playlist = YoutubeAPI.PlaylistItemList(yt_playlist_id);
					else
						call_playlist = YoutubeAPI.PlaylistItemList(yt_playlist_id, nextPageToken);
				
					// The requests run on this background thread because Android refuses network
					// access on the UI thread.
					JSONObject json_playlist = new JSONObject(YoutubeAPI.getHttpGet(call_playlist));
			        
					JSONArray jsonarray_items = json_playlist.getJSONArray("items");
					
					// A token means another page exists; returnRes turns scroll loading back on.
					if(json_playlist.has("nextPageToken")){
						nextPageToken = json_playlist.getString("nextPageToken");
					}
					else{
						nextPageToken = null;
						loadingMore = false;
					}
					
					// An empty page ends paging through EndData; a page with items always goes to
					// returnRes, even if every video was skipped.
					if(jsonarray_items.length() > 0){
				        for(int i = 0; i < jsonarray_items.length(); i++){
				        	JSONObject playlist_content = jsonarray_items.getJSONObject(i);
				        	JSONObject snippet = playlist_content.getJSONObject("snippet");
			        		
				        	String title = snippet.getString("title");
				        	JSONObject thumbnails = snippet.getJSONObject("thumbnails");
				        	JSONObject defaultjs = thumbnails.getJSONObject("default");
				        	String thumbnails_default = defaultjs.getString("url");
				        	JSONObject resourceId = snippet.getJSONObject("resourceId");
				        	String videoId = resourceId.getString("videoId");
				        	//Get Video View Count
				        	JSONObject json_videocount = new JSONObject(YoutubeAPI.getHttpGet(YoutubeAPI.videoViewCount(videoId)));
				        	JSONArray jsonarray_items2 = json_videocount.getJSONArray("items");
				        	// A deleted or private video has no statistics, and is left out
				        	if(jsonarray_items2.length() == 0)
				        		continue;
				        	JSONObject vidcontent = jsonarray_items2.getJSONObject(0);
				        	JSONObject statistics = vidcontent.getJSONObject("statistics");
				        	String viewCount = statistics.getString("viewCount");
				        	
				        	vdoId.add(videoId);
				        	vdotitle.add(title);
				        	vdoview.add(viewCount);
				        	thumbnail.add(thumbnails_default);
				        }
				        
				        try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {}
						
				        // Posting matters because returnRes changes views and the adapter's
				        // backing list, which may only change on the UI thread.
				        runOnUiThread(returnRes);
					}
					else{
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {}
						runOnUiThread(EndData);
					}
			} catch (JSONException e) {
				e.printStackTrace();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {}
				// Shows what was read and, while a next page is known, lets the next scroll try again
				runOnUiThread(returnRes);
			}
		}
	};
	
	/**
	 * Ends paging for good: with the footer and scroll listener gone, no further load can start.
	 */
	private Runnable EndData = new Runnable() {
		@Override
		public void run() {
			loadingMore = false;
			list_content.removeFooterView(footerView);
			list_content.setOnScrollListener(null);
			// An empty first page still swaps the spinner for the (empty) list.
			list_content.setVisibility(View.VISIBLE);
			layout_loading.setVisibility(View.GONE);
		}
	};
	
	private Runnable returnRes = new Runnable() {
		public void run(){
						
			// The loader thread has finished writing these lists, and no new load can replace them
			// yet, because loadingMore stays false until this method sets it.
			for(int i = 0; i < vdoId.size(); i++){
				items.add(new YoutubeListContent.EntryItem(vdoId.get(i), vdotitle.get(i), vdoview.get(i), thumbnail.get(i)));
			}
			//Send Data to ListView Adapter
			adapter.notifyDataSetChanged();
			// No token means this was the last page, so the footer and scroll listener are removed
			// just as in EndData.
			if(nextPageToken == null) {
				loadingMore = false;
				list_content.removeFooterView(footerView);
				list_content.setOnScrollListener(null);
			} else
				loadingMore = true;
			list_content.setVisibility(View.VISIBLE);
			layout_loading.setVisibility(View.GONE);
		}
	};
	
	// Adapter
	public class EntryAdapter extends ArrayAdapter<Item> {
		private Context context;
		private ArrayList<Item> items;
		private LayoutInflater vi;
		private ImageLoader imageLoader;
		
		/**
		 * Shares the activity's items list, so appending to it and calling notifyDataSetChanged is
		 * how new rows appear.
		 */
		public EntryAdapter(Context context,ArrayList<Item> items) {
			super(context,0, items);
			this.context = context;
			this.items = items;
			vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(getApplicationContext());
		}
			
		/**
		 * Inflates a fresh row on every call and never reuses convertView; position indexes the
		 * shared items list.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final Item i = items.get(position);
			if (i != null) {
				if(i.isSection()){
					final SectionItem si = (SectionItem)i;
					v = vi.inflate(R.layout.list_item_section, null);
					v.setOnClickListener(null);
					v.setOnLongClickListener(null);
					v.setLongClickable(false);
					final TextView sectionView = (TextView) 
							v.findViewById(R.id.list_item_section_text);
					sectionView.setText(si.getTitle());
				}else{
					EntryItem ei = (EntryItem)i;
					v = vi.inflate(R.layout.adapter_youtube_list, null);
					TextView title = (TextView) v.findViewById(R.id.title_youtube);
					TextView subtitle = (TextView) v.findViewById(R.id.detail_youtube);
					ImageView image = (ImageView) v.findViewById(R.id.youtube_image);
					Button btn_share = (Button) v.findViewById(R.id.btn_share_youtube);
					btn_share.setOnClickListener(
											new View.OnClickListener() {
												public void onClick(View view) {
										    		AlertDialog.Builder builder = new AlertDialog.Builder(YoutubeListContent.this);
										    		builder.setTitle("Share")
										    			   .setItems(R.array.share_array, new DialogInterface.OnClickListener() {
										    				   public void onClick(DialogInterface dialog, int which) {
										    					   // Entries 0 and 1 of share_array call setFacebook
										    					   // and setTwitter with this row's position; any other
										    					   // choice just closes the dialog.
										    					   if(which == 0)
										    						   setFacebook(position);
										    					   else if(which == 1)
										    						   setTwitter(position);
										    					   else
										    					    dialog.dismiss();
										    				   }
										    			   });
										    		builder.show();
												}
											});
					
					
					// Shows no_image while the thumbnail URL loads or if it fails.
					AppConfig.imageLoader(getBaseContext(), image, ei.image, R.drawable.no_image);
					title.setText(ei.title);
					DecimalFormat dformat = new DecimalFormat();
					dformat.applyPattern("###,###,###");
					// subtitle holds the raw view count, which must parse as a long; "1234567" is
					// shown as "1,234,567 views".
					subtitle.setText(dformat.format(Long.parseLong(ei.subtitle)) + " views");
				}
			}
			
			return v;
		}
	}
	
	/**
	 * Rows are either section headers or video entries; isSection decides the cast and the layout
	 * in getView and in the click handler.
	 */
	public interface Item{
		public boolean isSection();
	}
		
	public class SectionItem implements Item {
		private final String title;
		public SectionItem(String title) {
			this.title = title;
		}
		public String getTitle(){
			return title;
		}
		@Override
		public boolean isSection() {
			return true;
		}
	}
		
	/**
	 * vdoId serves as the player's intent extra and as the key for the share link and the
	 * thumbnail URL.
	 */
	public class EntryItem implements Item {
		public final String vdoId;
		public final String title;
		public final String subtitle;
		public final String image;
			
		public EntryItem(String vdoId, String title, String subtitle, String image) {
			this.vdoId = vdoId;
			this.title = title;
			this.subtitle = subtitle;
			this.image = image;
		}
		
		@Override
		public boolean isSection() {
			return false;
		}
	}
	
	private String username="";
	
	private void setTwitter(int position){
		
		// Without a token the tap only starts authorization; onComplete does not post afterwards,
		// so the user must tap share again.
		if(mTwitter.hasAccessToken()){
			EntryItem ei = (EntryItem)items.get(position);
			try {
				String longURL = "http://youtu.be/" + ei.vdoId;
				String tweetPost = AppConfig.strMarquee(ei.title) + " " + longURL;
				postToTwitter(AppConfig.URL_YOUTUBE_THUMB + ei.vdoId + "/mqdefault.jpg", tweetPost);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			mTwitter.authorize();
		}
	}
	
	//-------- Publish Feed Dialog
	private void publishFeedDialog(int position) {
		
		EntryItem ei = (EntryItem)items.get(position);

	}
	
	private void setFacebook(int position){
		// The Facebook SDK is not part of this build, so the link goes to the system share chooser
		AppConfig.clickShare(this, "http://youtu.be/" + ((EntryItem) items.get(position)).vdoId);
	}
	
	/**
	 * Called by TwitterApp after an authorization attempt; an empty user name is shown as No Name.
	 */
	private final TwitterApp.TwDialogListener mTwLoginDialogListener =
            new TwitterApp.TwDialogListener() {
		@Override
		public void onComplete(String value) {
                
			String name  = mTwitter.getUsername();
                                name  = (name.equals(""))? "No Name" : name;
                                
			postToTwitter = true;
			
                            Toast.makeText(YoutubeListContent.this.getBaseContext(), "Connected to Twitter as " + name, Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onError(String value) {
                                
                            Toast.makeText(YoutubeListContent.this.getBaseContext(), "Twitter connection failed", Toast.LENGTH_LONG).show();
		}
	};
	
    /**
     * Created with the activity on the UI thread, so handleMessage runs there and can show a toast
     * for the upload thread; what 0 means success, any other value failure.
     */
    private Handler mHandler = new Handler() {
            @Override public void handleMessage(Message msg) {
                    String result =  ((msg.what == 0)? "Posted to Twitter" : "Post to Twitter failed");
                    Toast.makeText(getBaseContext(), result, Toast.LENGTH_SHORT).show();
            }
    };
    
	private void postToTwitter(final String url, final String strTweet) {
		new Thread() {
			@Override
			public void run() {
				// Downloads the thumbnail, stores it through getImageUri and resolves that Uri to
				// a path, because uploadPic takes a File.
				Bitmap bitmap = AppConfig.getBitmapFromURL(url);
				Uri uri = AppConfig.getImageUri(YoutubeListContent.this.getApplicationContext(),bitmap);
				File file = new File(AppConfig.getRealPathFromURI(YoutubeListContent.this, uri));
				// Starts as failure and becomes 0 only if uploadPic returns without throwing.
				int what = 1;
				try {
					mTwitter.uploadPic(file, strTweet);
					what = 0;
				} catch (Exception ex) {}
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		}.start();
	}

}
