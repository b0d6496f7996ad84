/*
 * Lists the channel's YouTube playlists inside the slide-menu layout that HowTo.slideMenu builds
 * around R.layout.teaser. onCreate hides the list and runs loadPlaylists on a new thread. That
 * thread fetches the ChannelPlaylists URL, parses the response's items array into JSONObjects and
 * hands them back to the UI thread. There they join the adapter's list, and the loading view gives
 * way to the list. Tapping a row opens YoutubeListContent with that playlist's id.
 */
package com.cyrezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarivan.ViewUtils;
import com.service.YoutubeAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel's YouTube playlists beside the slide menu; a playlist opens its videos.
 */
public class YoutubeChannel extends Activity {

	private ListView list_content;
	private LinearLayout layout_loading;
	private PlaylistAdapter adapter;
	/**
	 * Backing list of the adapter; items are added to it only on the UI thread, in the runnable
	 * that loadPlaylists posts.
	 */
	private ArrayList<JSONObject> playlists = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View app = HowTo.slideMenu(this, R.layout.teaser, ViewUtils.Menu_Youtube, R.string.menu_video);

		list_content = (ListView) app.findViewById(R.id.list_content);
		layout_loading = (LinearLayout) app.findViewById(R.id.layout_loading);
		// Hidden until the first load finishes, so until then only the loading layout shows.
		list_content.setVisibility(View.GONE);

		adapter = new PlaylistAdapter(this, playlists);
		list_content.setAdapter(adapter);
		list_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(YoutubeChannel.this, YoutubeListContent.class);
				// This is the playlist resource's own id, not the row id that the ListView passes
				// in.
				intent.putExtra(YoutubeListContent.YOUTUBE_PLAYLIST_ID, adapter.getItem(position).optString("id"));
				startActivity(intent);
			}
		});

		new Thread(null, loadPlaylists).start();
	}

	private Runnable loadPlaylists = new Runnable() {
		public void run() {
			// Items are collected off the UI thread and added to playlists only on it, because the
			// adapter is changed and notified there.
			final ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
			try {
				JSONArray items = new JSONObject(YoutubeAPI.getHttpGet(
						YoutubeAPI.ChannelPlaylists(AppConfig.YOUTUBE_CHANNEL_ID))).getJSONArray("items");
				for (int i = 0; i < items.length(); i++)
					rows.add(items.getJSONObject(i));
			} catch (JSONException e) {
				// A parse failure, including one on the empty text that getHttpGet gives when a
				// call fails, keeps the rows parsed so far, and the list is still shown.
				e.printStackTrace();
			}
			runOnUiThread(new Runnable() {
				public void run() {
					playlists.addAll(rows);
					adapter.notifyDataSetChanged();
					list_content.setVisibility(View.VISIBLE);
					layout_loading.setVisibility(View.GONE);
				}
			});
		}
	};

	private class PlaylistAdapter extends ArrayAdapter<JSONObject> {

		PlaylistAdapter(Context context, List<JSONObject> rows) {
			super(context, 0, rows);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.adapter_youtube_channel, parent, false);
			// Both the title and the default-size thumbnail URL are read from the item's snippet
			// object.
			JSONObject snippet = getItem(position).optJSONObject("snippet");
			((TextView) convertView.findViewById(R.id.title_youtube)).setText(snippet.optString("title"));
			String thumb = snippet.optJSONObject("thumbnails").optJSONObject("default").optString("url");
			AppConfig.imageLoader(getBaseContext(), (ImageView) convertView.findViewById(R.id.youtube_image), thumb,
					R.drawable.no_image);
			return convertView;
		}
	}
}
