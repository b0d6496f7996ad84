package com.cyrezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.service.MyFavorites;
import com.service.ServicesAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher's schedule tab: the week's programme slots, each with a bell that makes it a
 * favourite, whose start is then notified.
 */
public class Schedule extends Activity {

	private MyFavorites fav;
	private ListView list_content;
	private LinearLayout layout_loading;
	private SlotAdapter adapter;
	private ArrayList<JSONObject> slots = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule);

		// As a tab, dialogs open on the tab host, as NewsCategory's do
		fav = new MyFavorites(getParent() != null ? getParent() : this);

		findViewById(R.id.btn_schedule_all).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Schedule.this, Schedule_All.class);
				intent.putExtra("schedule_all_path", AppConfig.URL_SCHEDULE_ALL);
				startActivity(intent);
			}
		});

		list_content = (ListView) findViewById(R.id.list_content);
		layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
		list_content.setVisibility(View.GONE);

		adapter = new SlotAdapter(this, slots);
		list_content.setAdapter(adapter);

		new Thread(null, loadSchedule).start();
	}

	private Runnable loadSchedule = new Runnable() {
		public void run() {
			final ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
			try {
				// The sort is stable, so sorting by start and then by day gives start order within
				// each day
				JSONArray json = new JSONArray(ServicesAPI.getScheduleList());
				JSONArray sorted = ScheduleFavorites.sortJsonArray(ScheduleFavorites.sortJsonArray(json, "start"), "day_no");
				for (int i = 0; i < sorted.length(); i++)
					rows.add(sorted.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Drops the favourites gone from the schedule and arms the alarm chain again
			fav.updateFavSchedule();

			runOnUiThread(new Runnable() {
				public void run() {
					slots.addAll(rows);
					adapter.notifyDataSetChanged();
					list_content.setVisibility(View.VISIBLE);
					layout_loading.setVisibility(View.GONE);
				}
			});
		}
	};

	private class SlotAdapter extends ArrayAdapter<JSONObject> {

		SlotAdapter(Context context, List<JSONObject> rows) {
			super(context, 0, rows);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.list_group, parent, false);

			JSONObject row = getItem(position);
			final String id = row.optString("id");
			final String day = row.optString("day_no");
			final String start = row.optString("start");

			((TextView) convertView.findViewById(R.id.schedule_title)).setText(row.optString("name"));
			((TextView) convertView.findViewById(R.id.schedule_detail)).setText(
					ScheduleFavorites.getTextDayWeek(Integer.parseInt(day)) + " : " + AppConfig.setformatTime(start)
							+ " - " + AppConfig.setformatTime(row.optString("end")));
			AppConfig.imageLoader(getBaseContext(), (ImageView) convertView.findViewById(R.id.schedule_image),
					row.optString("nproto_aquare_pad_prog"), R.drawable.no_image);

			final ImageButton bell = (ImageButton) convertView.findViewById(R.id.btn_schedule);
			bell.setImageResource(fav.isFavoriteSchedule(id, day, start) ? R.drawable.bell_on : R.drawable.bell_off);
			bell.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The row is stored in the background, so the bell shows the new state at once
					if (fav.isFavoriteSchedule(id, day, start)) {
						fav.cancelSchedule(id, day, start);
						bell.setImageResource(R.drawable.bell_off);
					} else {
						fav.addSchedule(id, day, start);
						bell.setImageResource(R.drawable.bell_on);
					}
				}
			});
			return convertView;
		}
	}
}
