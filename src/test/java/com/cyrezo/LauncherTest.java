/*
 * Robolectric tests drive the launcher and the other screens through the slide menu, the tab host,
 * the back key, the share buttons and the connection check. Before each test, the local HTTP
 * server that StandIn manages receives all AppConfig URLs, and the static ViewUtils.menuOut flag
 * is reset. Helpers build activities, read text views and tap menu rows by building a row with the
 * adapter's getView and passing it to performItemClick. Tests then assert on the static
 * CyreZo_launcher.mTabHost, the static ViewUtils.STATE and click_position, and the next intent
 * each activity started.
 */
package com.cyrezo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brarivan.ViewUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Before
	public void setUp() throws Exception {
		// The server starts only on the first call, and port 0 lets the system choose a free port.
		// Every call then sets all AppConfig URLs again, so a test that changed one, such as
		// URL_API, does not affect the next test.
		StandIn.start(0);
		// menuOut is static and survives between tests. Without this reset, the slide test could
		// start with the menu already marked as out.
		ViewUtils.menuOut = false;
	}

	static String text(Activity a, int id) {
		// The view with this id must be a TextView, or the cast throws.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static CyreZo_launcher launch(Intent intent) {
		// setup() runs create, start, resume and visible, so the activity's views exist and the
		// tab host is filled when this returns.
		return Robolectric.buildActivity(CyreZo_launcher.class, intent).setup().get();
	}

	static Intent mainIntent() {
		// The launch intent is resolved from the manifest. The first test checks that it targets
		// CyreZo_launcher.
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.cyrezo");
	}

	static Intent tabIntent(String tag) {
		// mTabHost is static and belongs to the most recently created launcher, so this helper
		// works only after a launch. It returns the intent that the tab spec with this tag was
		// given as its content.
		ShadowTabHost tabs = shadowOf(CyreZo_launcher.mTabHost);
		return shadowOf(tabs.getSpecByTag(tag)).getContentAsIntent();
	}

	/* Taps a row of the slide menu as the user would */
	static void pickMenu(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.list);
		// A null convertView makes the adapter build a new row. performItemClick then calls the
		// list's OnItemClickListener, passing position as both the position and the id.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
	}

	static boolean shows(View v, String text) {
		// The search is depth first. A view that is not VISIBLE hides its whole subtree, so the
		// text must be on screen and not merely present.
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof TextView)
			return ((TextView) v).getText().toString().equals(text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		// A leaf that is not a TextView never matches.
		return false;
	}

	static int rowColor(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.list);
		// The row's background must be a ColorDrawable, or the cast throws. Because a new row is
		// built, its colour comes from the adapter's state and not from a view that was tapped
		// earlier.
		return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
	}

	@Test
	public void startShowsMenuAndFourTabs() {
		Intent main = mainIntent();
		assertEquals(CyreZo_launcher.class.getName(), main.getComponent().getClassName());
		CyreZo_launcher launcher = launch(main);

		// The menu has eight rows. Rows 0 to 3 match the four tabs, and rows 4 to 7 open other
		// screens, as the later menu test shows.
		assertEquals(8, ((ListView) launcher.findViewById(R.id.list)).getAdapter().getCount());
		String[] tags = { launcher.getString(R.string.menu_home), launcher.getString(R.string.menu_live),
				launcher.getString(R.string.menu_schedule), launcher.getString(R.string.menu_news) };
		Class<?>[] screens = { Home.class, Live.class, Schedule.class, NewsCategory.class };
		// The tab tags are the same strings as the menu labels, so tags[i] finds the spec for tab
		// i.
		for (int i = 0; i < 4; i++)
			assertEquals(screens[i].getName(), tabIntent(tags[i]).getComponent().getClassName());
		assertEquals(0, CyreZo_launcher.mTabHost.getCurrentTab());
		assertEquals(ViewUtils.Menu_Home, ViewUtils.STATE);

		// A tab change sets the title, the menu state and the orientation
		CyreZo_launcher.mTabHost.setCurrentTab(1);
		// On tab 1 the title is the tab tag in upper case, while tab 0 shows the fixed title
		// checked below.
		assertEquals(tags[1].toUpperCase(), text(launcher, R.id.nav_title));
		assertEquals(ViewUtils.Menu_Live, ViewUtils.STATE);
		assertEquals(1, ViewUtils.click_position);
		// Tab 1 allows rotation by sensor, and going back to tab 0 locks the screen to portrait
		// again.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, launcher.getRequestedOrientation());
		CyreZo_launcher.mTabHost.setCurrentTab(0);
		assertEquals("สบายดีทีวี", text(launcher, R.id.nav_title));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, launcher.getRequestedOrientation());

		// The "MenuPage" extra picks the tab
		launch(new Intent(main).putExtra("MenuPage", ViewUtils.Menu_News));
		// This second launch replaces the static mTabHost, so the tab index here belongs to the
		// new launcher.
		assertEquals(3, CyreZo_launcher.mTabHost.getCurrentTab());
		assertEquals(ViewUtils.Menu_News, ViewUtils.STATE);
	}

	/* The frames a device draws while the smooth scroll runs */
	static void frames(View scroll) {
		// Sixty frames of 16 ms give about one second of animation. Robolectric does not draw, so
		// computeScroll is called by hand to advance the scroller.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			scroll.computeScroll();
		}
	}

	@Test
	public void btnSlideSlidesTheMenuInAndOut() {
		CyreZo_launcher launcher = launch(mainIntent());
		// The one-second idle lets the launcher apply its first scroll. A scrollX equal to the
		// menu width means the menu starts hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Child 0 of the content root is the view that scrolls and holds both the menu and the
		// app.
		View scroll = ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
		int menuWidth = launcher.findViewById(R.id.list).getWidth();
		assertTrue(menuWidth > 0);
		assertEquals(menuWidth, scroll.getScrollX());

		View btn = launcher.findViewById(R.id.BtnSlide);
		btn.performClick();
		frames(scroll);
		assertTrue(ViewUtils.menuOut);
		// A scrollX of 0 means the menu is fully shown.
		assertEquals(0, scroll.getScrollX());
		btn.performClick();
		frames(scroll);
		assertFalse(ViewUtils.menuOut);
		assertEquals(menuWidth, scroll.getScrollX());
	}

	@Test
	public void slideMenuInTheLauncherSwitchesTabsAndOpensScreens() {
		CyreZo_launcher launcher = launch(mainIntent());
		// Rows 1 to 3 only switch the tab in place, so one launcher is enough for all three.
		for (int i = 1; i < 4; i++) {
			pickMenu(launcher, i);
			assertEquals(i, CyreZo_launcher.mTabHost.getCurrentTab());
		}
		// The picked row is drawn highlighted
		assertEquals(Color.parseColor("#003366"), rowColor(launcher, 3));
		assertEquals(Color.parseColor("#017DC7"), rowColor(launcher, 0));

		Class<?>[] screens = { YoutubeChannel.class, Teaser.class, HowTo.class, ScheduleFavorites.class };
		for (int i = 4; i < 8; i++) {
			// Rows 4 to 7 start another activity and finish the launcher, so each row needs a new
			// launcher.
			CyreZo_launcher a = launch(mainIntent());
			pickMenu(a, i);
			assertEquals(screens[i - 4].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void slideMenuOnOtherScreensRestartsTheLauncherOnThatPage() {
		int[] pages = { ViewUtils.Menu_Home, ViewUtils.Menu_Live, ViewUtils.Menu_Schedule, ViewUtils.Menu_News };
		for (int i = 0; i < 4; i++) {
			Teaser teaser = Robolectric.buildActivity(Teaser.class).setup().get();
			// Teaser has the same slide menu. Its rows 0 to 3 start the launcher with a MenuPage
			// extra and finish Teaser.
			pickMenu(teaser, i);
			Intent next = shadowOf(teaser).getNextStartedActivity();
			assertEquals(CyreZo_launcher.class.getName(), next.getComponent().getClassName());
			assertEquals(pages[i], next.getIntExtra("MenuPage", -1));
			assertTrue(teaser.isFinishing());
			// Launching with the returned intent checks that the extra chooses the same tab index.
			assertEquals(i, launch(next).mTabHost.getCurrentTab());
		}
	}

	@Test
	public void backOpensTheExitDialog() {
		for (Class<? extends Activity> cls : Arrays.asList(Home.class, Teaser.class, ScheduleFavorites.class)) {
			Activity a = Robolectric.buildActivity(cls).setup().get();
			// In each of the three screens, the back key opens a confirm dialog instead of leaving
			// right away.
			back(a);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// The dialog button dismisses the dialog through the main looper, so the looper must
			// idle before isShowing is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
			assertFalse(a.isFinishing());

			back(a);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The simple class name is the failure message, so it shows which screen did not
			// finish.
			assertTrue(cls.getSimpleName(), a.isFinishing());
		}
	}

	static void back(Activity a) {
		// Both key down and key up are sent, so a handler on either event receives a full back
		// press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static void assertSharesSite(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each check sees the intent from
		// the latest tap.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser intent carries the share intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(AppConfig.URL_SITE, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareButtonsOpenTheChooserWithTheSiteLink() throws Exception {
		final NewsCategory news = Robolectric.buildActivity(NewsCategory.class).setup().get();
		// Waiting for more than one row means the news data has arrived from the server before a
		// row is built.
		StandIn.waitFor(() -> news.getListAdapter().getCount() > 1);
		ListAdapter rows = news.getListAdapter();
		rows.getView(0, null, news.getListView()).findViewById(R.id.btn_share_news).performClick();
		assertSharesSite(news);

		final Teaser teaser = Robolectric.buildActivity(Teaser.class).setup().get();
		final ListView list = (ListView) teaser.findViewById(R.id.list_content);
		StandIn.waitFor(() -> list.getAdapter().getCount() > 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_share_teaser).performClick();
		assertSharesSite(teaser);

		Intent detail = new Intent(RuntimeEnvironment.getApplication(), NewsDetail.class)
				.putExtra(NewsDetail.NEWS_ID, "1").putExtra(NewsDetail.NEWS_IMAGE_S, "");
		NewsDetail page = Robolectric.buildActivity(NewsDetail.class, detail).setup().get();
		// The detail page has its own share button, outside any list row.
		page.findViewById(R.id.btn_share).performClick();
		assertSharesSite(page);
	}

	@Test
	public void howToShowsItsTextUnderTheSlideMenu() {
		HowTo howto = Robolectric.buildActivity(HowTo.class).setup().get();
		assertEquals(howto.getString(R.string.menu_howto), text(howto, R.id.nav_title));
		assertEquals(8, ((ListView) howto.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals(ViewUtils.Menu_HowTo, ViewUtils.STATE);
		// The search covers the whole content tree, so the help text must be in a visible view
		// next to the menu.
		assertTrue(shows(howto.findViewById(android.R.id.content), howto.getString(R.string.howto_text)));
	}

	@Test
	public void checkConnectionWarnsOnlyWithoutNetworkAndTweetsFit() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AppConfig.checkConnection(a);
		// Robolectric has an active network by default, so the first check shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, checkConnection must show a warning dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppConfig.checkConnection(a);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// strMarquee: one line, short enough for a space and a link in a 140-character tweet
		StringBuilder title = new StringBuilder();
		// Each repeat is 14 characters with one newline, so the title is 420 characters long and
		// has 30 line breaks.
		for (int i = 0; i < 30; i++)
			title.append("Election\nnews ");
		String line = AppConfig.strMarquee(title.toString());
		assertFalse(line.contains("\n"));
		// One character is counted for the space and 23 for the link, and the total must fit
		// within 140.
		assertTrue(line.length() + 1 + 23 <= 140);
		// A short title on one line comes back unchanged.
		assertEquals("Short title", AppConfig.strMarquee("Short title"));
	}
}
