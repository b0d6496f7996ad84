/*
 * Builds the main screen: a horizontally scrolling container that holds a slide-out list menu
 * beside a content pane whose TabHost runs four child activities (Home, Live, Schedule,
 * NewsCategory) inside this ActivityGroup. onCreate reads the starting page from the "MenuPage"
 * extra, inflates both panes, hands them to the scroll view and then calls setupContent, which
 * builds the tabs and selects the one for that page. Each tab change writes the menu state and
 * position into static ViewUtils fields and refreshes the side list. The slide button opens and
 * closes the menu, keeping that state in ViewUtils.menuOut. The static context and mTabHost point
 * at the most recently created launcher, so setScreenRotate works only after onCreate has run.
 */
package com.cyrezo;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brarivan.MyHorizontalScrollView;
import com.brarivan.ViewUtils;

public class CyreZo_launcher extends ActivityGroup {

	private static String TITLE_NAME = "สบายดีทีวี";
	/**
	 * One of the ViewUtils.Menu_* values; extras without a "MenuPage" key give getInt's default of
	 * 0.
	 */
	private int MENUPAGE;
	private TextView nav_title;
	private ImageButton btnSlide;
	private View menu;
	private View app;
	private Bundle bundle = null;
	private MyHorizontalScrollView scrollView;
	public static TabHost mTabHost;

	public static Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Portrait is the default; only the Live tab later hands orientation to the sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		context = this;

		bundle = getIntent().getExtras();

		if (bundle != null)
			MENUPAGE = bundle.getInt("MenuPage");
		else
			MENUPAGE = ViewUtils.Menu_Home;

		LayoutInflater inflater = LayoutInflater.from(this);

		scrollView = (MyHorizontalScrollView) inflater.inflate(R.layout.horz_scroll_with_list_menu, null);
		setContentView(scrollView);

		menu = inflater.inflate(R.layout.horz_scroll_menu, null);
		app = inflater.inflate(R.layout.ch8_launcher, null);

		final ViewGroup nav = (ViewGroup) app.findViewById(R.id.tabBar);
		ListView lst = (ListView) menu.findViewById(R.id.list);
		ViewUtils.initListView(CyreZo_launcher.this, lst, scrollView, menu, MENUPAGE, true);

		btnSlide = (ImageButton) nav.findViewById(R.id.BtnSlide);
		btnSlide.setOnClickListener(new ClickListenerForScrolling(scrollView, menu));

		nav_title = (TextView) nav.findViewById(R.id.nav_title);
		nav_title.setText(TITLE_NAME);

		// Index 0 must be the menu and index 1 the app pane: scrollToViewIdx 1 opens on the app,
		// and SizeCallbackForMenu narrows only index 0.
		final View[] children = new View[] { menu, app };

		// Scroll to app (view[1]) when layout finished.
		int scrollToViewIdx = 1;
		scrollView.initViews(children, scrollToViewIdx, new SizeCallbackForMenu(btnSlide));

		setupContent();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Turning to landscape opens LiveFullscreen.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Each change into landscape starts a new LiveFullscreen; changes back to portrait do
			// nothing beyond the super call.
			Intent intent = new Intent(this, LiveFullscreen.class);
			startActivity(intent);
		}

	}

	/**
	 * Forces portrait at once, then after 2500 ms hands orientation back to the sensor. The
	 * no-argument Handler binds to the calling thread's Looper, so this must be called from the UI
	 * thread, and context must already be set.
	 */
	public static void setScreenRotate() {

		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Let the sensor decide the orientation again
				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}, 2500);
	}

	private void setupContent() {
		mTabHost = (TabHost) app.findViewById(android.R.id.tabhost);
		// Tabs whose content is an Intent need this setup with the local activity manager, or
		// addTab fails.
		mTabHost.setup(this.getLocalActivityManager());

		View c1 = new View(this);
		// The order of these calls fixes tab indexes 0 to 3, which click_position and the
		// setCurrentTab calls below rely on; the tags are the menu string resources that the
		// change listener compares against.
		setupTab(c1, R.drawable.btn_home, getResources().getString(R.string.menu_home), Home.class);

		View c2 = new View(this);
		setupTab(c2, R.drawable.btn_live, getResources().getString(R.string.menu_live), Live.class);

		View c3 = new View(this);
		setupTab(c3, R.drawable.btn_schedule, getResources().getString(R.string.menu_schedule), Schedule.class);

		View c4 = new View(this);
		setupTab(c4, R.drawable.btn_news, getResources().getString(R.string.menu_news), NewsCategory.class);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabName) {

				// Tags are matched against the same string resources, ignoring case; a tag that
				// matches none still refreshes the list.
				if (getResources().getString(R.string.menu_home).equalsIgnoreCase(tabName)) {
					ViewUtils.STATE = ViewUtils.Menu_Home;

					nav_title.setText(TITLE_NAME);

					ViewUtils.click_position = 0;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				} else if (getResources().getString(R.string.menu_live).equalsIgnoreCase(tabName)) {
					ViewUtils.STATE = ViewUtils.Menu_Live;
					nav_title.setText(tabName.toUpperCase());

					ViewUtils.click_position = 1;
					// Only this tab lets the device rotate, and onConfigurationChanged turns a
					// rotation to landscape into LiveFullscreen.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

				} else if (getResources().getString(R.string.menu_schedule).equalsIgnoreCase(tabName)) {
					ViewUtils.STATE = ViewUtils.Menu_Schedule;
					nav_title.setText(tabName.toUpperCase());

					ViewUtils.click_position = 2;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				} else if (getResources().getString(R.string.menu_news).equalsIgnoreCase(tabName)) {
					ViewUtils.STATE = ViewUtils.Menu_News;
					nav_title.setText(tabName.toUpperCase());

					ViewUtils.click_position = 3;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				}

				/* Refresh List Menu */
				ViewUtils.refreshList();

			}
		});

		/* Select Menu */
		if (MENUPAGE == ViewUtils.Menu_Home) {
			// The first addTab already made tab 0 current, so this fires no change event; the
			// other three pages do run the listener. A MENUPAGE matching none of the four leaves
			// tab 0 shown.
			mTabHost.setCurrentTab(0);
		} else if (MENUPAGE == ViewUtils.Menu_Live) {
			mTabHost.setCurrentTab(1);
		} else if (MENUPAGE == ViewUtils.Menu_Schedule) {
			mTabHost.setCurrentTab(2);
		} else if (MENUPAGE == ViewUtils.Menu_News) {
			mTabHost.setCurrentTab(3);
		}

	}

	/**
	 * The later setContent(Intent) takes the place of the factory, so each tab's content is an
	 * activity of class1 run through the local activity manager.
	 */
	private void setupTab(final View view, final int id, final String tag, Class<?> class1) {
		View tabview = createTabView(mTabHost.getContext(), id);
		Intent i = new Intent(this, class1);
		TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(new TabHost.TabContentFactory() {

			public View createTabContent(String tag) {
				return view;
			}
		});

		setContent.setContent(i).getTag();
		mTabHost.addTab(setContent);

	}

	private static View createTabView(final Context context, final int id) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		view.setBackgroundResource(id);
		return view;
	}

	/**
	 * Scrolling to x=0 shows the menu, and scrolling to the menu's width moves it off screen. The
	 * open state lives in the static ViewUtils.menuOut, not in the listener.
	 */
	static class ClickListenerForScrolling implements View.OnClickListener {
		HorizontalScrollView scrollView;
		View menu;

		public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

		@Override
		public void onClick(View v) {
			// A measured width is only valid after layout; before that it is 0 and the close
			// branch scrolls to 0.
			int menuWidth = menu.getMeasuredWidth();

			// Ensure menu is visible
			menu.setVisibility(View.VISIBLE);

			if (!ViewUtils.menuOut) {
				// Scroll to 0 to reveal menu
				scrollView.smoothScrollTo(0, 0);
				ViewUtils.menuOut = true;
			} else {
				// Scroll to menuWidth so menu isn't on screen.
				scrollView.smoothScrollTo(menuWidth, 0);
				ViewUtils.menuOut = false;
			}
		}
	}

	/**
	 * The menu pane gets the full width minus the slide button, so that many pixels of the app
	 * pane stay on screen while the menu is open; for example, width 480 with a 60 px button gives
	 * a 420 px menu.
	 */
	static class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {
		int btnWidth;
		View btnSlide;

		public SizeCallbackForMenu(View btnSlide) {
			super();
			this.btnSlide = btnSlide;
		}

		@Override
		public void onGlobalLayout() {
			// Until this runs btnWidth is 0, so getViewSize gives the menu the full width.
			btnWidth = btnSlide.getMeasuredWidth();
			System.out.println("btnWidth=" + btnWidth);
		}

		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			dims[0] = w;
			dims[1] = h;
			if (idx == 0) {
				dims[0] = w - btnWidth;
			}
		}

	}

}
