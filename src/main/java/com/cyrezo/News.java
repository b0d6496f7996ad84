/*
 * Builds a five-tab news screen where each tab runs its own NewsCategory activity. onCreate
 * prepares the TabHost and then calls setupTab once per category. setupTab builds the tab's label
 * view with createTabView and attaches an intent that carries the category's NewsMode constant.
 * The TabHost must be set up with the local activity manager before any tab is added, because
 * intent-based tabs start their activities through it.
 */
package com.cyrezo;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

////////////////////////////////////////////////////////////
//==================== Class News ===========================
////////////////////////////////////////////////////////////

public class News extends TabActivity {

	private TabHost mTabHost;
	/**
	 * Sent to NewsCategory as the "NewsMode" extra, one distinct value per tab.
	 */
	public static int NEWS_POLITICS = 4081;
	public static int NEWS_BUSINESS = 4082;
	public static int NEWS_SPORT = 4083;
	public static int NEWS_ENTERTAINMENT = 4084;
	public static int NEWS_INTERNATIONAL = 4085;

	////////////////////////////////////////////////////////////
	//==================== onCreate ===========================
	////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Intent-based tab content needs the local activity manager, so this must run before the
		// first setupTab call.
		mTabHost.setup(this.getLocalActivityManager());

		// Create the Tab
		setupTab(new TextView(this), "การเมือง", NEWS_POLITICS);
		setupTab(new TextView(this), "ธุรกิจ", NEWS_BUSINESS);
		setupTab(new TextView(this), "กีฬา", NEWS_SPORT);
		setupTab(new TextView(this), "บันเทิง", NEWS_ENTERTAINMENT);
		setupTab(new TextView(this), "ต่างประเทศ", NEWS_INTERNATIONAL);

	}

	////////////////////////////////////////////////////////////
	//==================== Setting Tab ===========================
	////////////////////////////////////////////////////////////
	private void setupTab(final View view, final String tag, final int newsmode) {
		// The label view is inflated with the TabHost's context, so it takes that host's theme.
		View tabview = createTabView(mTabHost.getContext(), tag);
		TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {
						return view;
					}
				});
		// Each tab gets its own intent, so each starts a separate NewsCategory instance with its
		// own NewsMode value.
		Intent intent = new Intent(this, NewsCategory.class);
		intent.putExtra("NewsMode", newsmode);
		setContent.setContent(intent).getTag();
		mTabHost.addTab(setContent);
	}

	////////////////////////////////////////////////////////////
	//==================== Set TabView ===========================
	////////////////////////////////////////////////////////////
	private static View createTabView(final Context context, final String text) {
		// Inflates without a parent; the TabHost attaches the view when the tab is added.
		View view = LayoutInflater.from(context).inflate(
				R.layout.tabs_bg_news, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}
}
