/*
 * Robolectric tests that drive the app's screens against the services at the base URL that
 * StandIn.start(0) returns. Each test builds an activity, waits with StandIn.waitFor until the
 * background loads land, then checks views, started intents and toasts. Helpers reduce list
 * adapters to row counts and texts, fake a scroll to the last row or a finger tap, and step the
 * main looper while the clock moves. The tests cover the banner slideshow, news and teaser paging,
 * search, detail pages and service failures.
 */
package com.cyrezo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.service.ServicesAPI;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	private String base;

	@Before
	public void setUp() throws Exception {
		// Runs before each test; the URL assertions below are built from base.
		base = StandIn.start(0);
	}

	/* Lets ms go by on the main looper. The gallery's fling posts itself again until its
	 * Scroller's time is up, so idleFor, whose clock stands still between tasks, never returns;
	 * here the clock moves on 1 ms after each step, as it does on a device. */
	private static void pass(long ms) {
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end;) {
			// A task runs only when one is due, so on an idle looper the loop just moves the clock
			// on.
			if (!l.isIdle())
				l.runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		}
	}

	private static int res(Drawable d) {
		// Gives the drawable resource a Drawable was created from, or 0 for no drawable; the dot
		// and icon checks compare these ids.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	private static int rows(ListView lv) {
		// Footer rows are subtracted so that only content rows count, whether or not the loading
		// footer is still attached.
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	private static String row(ListView lv, int i, int id) {
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
		// that are off screen can be checked too.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	/* What the list reports when its last row comes into view */
	private static void scrollToEnd(ListView lv) {
		AbsListView.OnScrollListener l = shadowOf(lv).getOnScrollListener();
		// The listener exists only when the list can load more pages, so a null listener fails the
		// test.
		assertNotNull("no more pages can load", l);
		int n = lv.getAdapter().getCount();
		// Reports first visible n-1, one visible and n in total, so the last item is in view, and
		// that item is the footer when one is attached.
		l.onScroll(lv, n - 1, 1, n);
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Checks that the intent names the expected activity before building that activity from
		// it.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent newsTab(int index) {
		News news = Robolectric.buildActivity(News.class).setup().get();
		TabHost host = (TabHost) news.findViewById(android.R.id.tabhost);
		host.setCurrentTab(index);
		// Gives the tab's content intent rather than its activity; the tests start NewsCategory
		// from this intent themselves.
		return shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
	}

	@Test
	public void homeBannersSlideShowAndOpen() throws Exception {
		Home home = Robolectric.buildActivity(Home.class,
				new Intent(RuntimeEnvironment.getApplication(), Home.class)).setup().get();
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.image_count);
		Gallery gallery = (Gallery) home.findViewById(R.id.gallery);
		// Five dots mean all five banners have arrived from the service.
		StandIn.waitFor(() -> dots.getChildCount() == 5);
		pass(1000); // the banners are laid out; the first move comes 5 s after they arrived
		ImageView icon = (ImageView) home.findViewById(R.id.icon_type);
		String[] titles = { "Evening Drama", "Behind the Scenes", "Concert Night", "Election Special", "ละครใหม่" };
		String[] details = { "New season starts tonight", "Watch the making of on YouTube",
				"Tickets and details on our website", "Read the latest news", "ตอนแรก คืนนี้" };
		int[] icons = { R.drawable.icon_home_more, 0, R.drawable.icon_home_link, R.drawable.icon_home_share,
				R.drawable.icon_home_more };
		// every 5 s one banner on, and from the last back to the first
		for (int i = 0; i <= 5; i++) {
			// i runs up to 5, so p wraps back to 0 on the last pass, which checks the step from
			// the last banner to the first.
			int p = i % 5;
			if (i > 0)
				pass(5000);
			assertEquals(p, gallery.getSelectedItemPosition());
			// Only the dot at the current position uses the selected drawable.
			for (int d = 0; d < 5; d++)
				assertEquals(d == p ? R.drawable.pageview_selected : R.drawable.pageview_unselected,
						res(((ImageView) dots.getChildAt(d)).getDrawable()));
			assertEquals(titles[p], text(home, R.id.gallery_title));
			assertEquals(details[p], text(home, R.id.gallery_detail));
			// A 0 in icons means that banner has no type icon; for example, p = 1 gives icons[1] =
			// 0, so the icon view must be GONE.
			assertEquals(icons[p] == 0 ? View.GONE : View.VISIBLE, icon.getVisibility());
			if (icons[p] != 0)
				assertEquals(icons[p], res(icon.getBackground()));
		}

		// Each banner position opens a different target by type: 0 opens a TeaserDetail, 1 the
		// YouTube player with its video id, 2 a WebContent page and 3 the share chooser.
		gallery.performItemClick(null, 0, 0);
		TeaserDetail teaser = start(TeaserDetail.class, shadowOf(home).getNextStartedActivity());
		assertEquals("Evening Drama", text(teaser, R.id.title));
		assertEquals("New season starts tonight", text(teaser, R.id.detail));

		gallery.performItemClick(null, 1, 1);
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(YoutubePlayer.class.getName(), play.getComponent().getClassName());
		assertEquals("vid0001", play.getStringExtra("youtubeId"));

		gallery.performItemClick(null, 2, 2);
		WebContent web = start(WebContent.class, shadowOf(home).getNextStartedActivity());
		assertEquals("Concert Night", text(web, R.id.nav_detail_title));
		assertEquals(base + "web/page1.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		gallery.performItemClick(null, 3, 3);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent, whose text is the banner's news link.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(base + "news/1", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void homeClosedWhileLoadingStartsNoSlideShow() throws Exception {
		Home home = Robolectric.buildActivity(Home.class,
				new Intent(RuntimeEnvironment.getApplication(), Home.class)).setup().pause().stop().destroy().get();
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.image_count);
		StandIn.waitFor(() -> dots.getChildCount() == 5);
		// With nothing scheduled on the main looper once the banners land, the destroyed activity
		// has posted no slideshow timer.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void newsSearchDuringALoadShowsOnlyTheSearch() throws Exception {
		NewsCategory list = start(NewsCategory.class, newsTab(0));
		ListView lv = list.getListView();
		((EditText) list.findViewById(R.id.edit_search)).setText("Election");
		list.findViewById(R.id.btn_search).performClick(); // page 1 of the plain list still loads
		StandIn.waitFor(() -> rows(lv) > 0 && list.loadingMore);
		// The sleep lets the search's own request come back, and pass then delivers its result on
		// the UI thread.
		Thread.sleep(1500);
		pass(100);
		// Twenty rows that all match show that the plain list's page was dropped in favour of the
		// search results.
		assertEquals(20, rows(lv));
		for (int i = 0; i < 20; i++)
			assertTrue(row(lv, i, R.id.title_news).contains("Election"));
	}

	@Test
	public void newsListPagesAndSearches() throws Exception {
		NewsCategory list = start(NewsCategory.class, newsTab(0));
		ListView lv = list.getListView();
		StandIn.waitFor(() -> rows(lv) == 20);
		scrollToEnd(lv);
		scrollToEnd(lv); // while a page loads, no second one starts
		// Pages hold 20 items, so the counts go 20, then 40, then 45 after a last page of 5.
		StandIn.waitFor(() -> rows(lv) == 40);
		scrollToEnd(lv);
		StandIn.waitFor(() -> rows(lv) == 45);
		scrollToEnd(lv);
		// the empty page's own returnRes comes a second after EndData; let the load finish
		StandIn.waitFor(() -> lv.getFooterViewsCount() == 0 && list.loadingMore);
		// The empty page after 45 adds nothing and removes the footer, so scrolling stops loading.
		assertEquals(45, rows(lv));

		EditText edit = (EditText) list.findViewById(R.id.edit_search);
		View search = list.findViewById(R.id.btn_search);
		// Text made only of whitespace is rejected with a toast, and the list stays as it was.
		edit.setText("   ");
		search.performClick();
		assertEquals("กรุณาใส่ข้อความที่ต้องการ", ShadowToast.getTextOfLatestToast());
		assertEquals(45, rows(lv));

		edit.setText("Election");
		search.performClick();
		// A real search clears the list at once, before its first page arrives.
		assertEquals(0, rows(lv));
		StandIn.waitFor(() -> rows(lv) == 20);
		scrollToEnd(lv);
		// The search has 23 hits: a full page of 20, then a page of 3.
		StandIn.waitFor(() -> rows(lv) == 23);
		assertTrue(row(lv, 22, R.id.title_news).contains("Election"));
		scrollToEnd(lv);
		StandIn.waitFor(() -> lv.getFooterViewsCount() == 0 && list.loadingMore);
		assertEquals(23, rows(lv));

		// Clearing the search text alone, with no button click, brings back the plain list from
		// its first page.
		edit.setText("");
		StandIn.waitFor(() -> rows(lv) == 20);
		assertEquals("Election Day Guide", row(lv, 0, R.id.title_news));
		assertEquals("Rain Expected Tonight", row(lv, 1, R.id.title_news));
		scrollToEnd(lv);
		StandIn.waitFor(() -> rows(lv) == 40);
	}

	@Test
	public void newsRowOpensItsDetail() throws Exception {
		NewsCategory list = start(NewsCategory.class, newsTab(0));
		StandIn.waitFor(() -> rows(list.getListView()) == 20);
		// Position 1 is the second story, whose id is "2".
		shadowOf(list.getListView()).performItemClick(1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("2", intent.getStringExtra(NewsDetail.NEWS_ID));

		NewsDetail detail = start(NewsDetail.class, intent);
		StandIn.waitFor(() -> text(detail, R.id.title).length() > 0);
		assertEquals("Rain Expected Tonight", text(detail, R.id.title));
		assertEquals("2026-12-22 08:14", text(detail, R.id.news_date));
		assertEquals("Story 2: Rain Expected Tonight. More details to follow.", text(detail, R.id.detail));
		// Three gallery pictures give three dots, and the first dot is selected.
		assertEquals(3, ((Gallery) detail.findViewById(R.id.gallery_news)).getAdapter().getCount());
		LinearLayout dots = (LinearLayout) detail.findViewById(R.id.image_count);
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.pageview_news_selected, res(((ImageView) dots.getChildAt(0)).getDrawable()));
		detail.findViewById(R.id.btn_back).performClick();
		assertTrue(detail.isFinishing());

		// A story the service can't give shows an empty page
		NewsDetail gone = start(NewsDetail.class, new Intent(intent).putExtra(NewsDetail.NEWS_ID, "9999"));
		// The detail layout becomes visible even when the load finds no story.
		StandIn.waitFor(() -> gone.findViewById(R.id.layout_news_detail).getVisibility() == View.VISIBLE);
		assertEquals("", text(gone, R.id.detail));
	}

	@Test
	public void newsTabsNameTheirCategory() {
		// Tab i of News must open NewsCategory with the matching NewsMode extra; for example, tab
		// 0 gives NEWS_POLITICS.
		int[] modes = { News.NEWS_POLITICS, News.NEWS_BUSINESS, News.NEWS_SPORT, News.NEWS_ENTERTAINMENT,
				News.NEWS_INTERNATIONAL };
		News news = Robolectric.buildActivity(News.class).setup().get();
		TabHost host = (TabHost) news.findViewById(android.R.id.tabhost);
		for (int i = 0; i < 5; i++) {
			host.setCurrentTab(i);
			Intent intent = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
			assertEquals(NewsCategory.class.getName(), intent.getComponent().getClassName());
			assertEquals(modes[i], intent.getIntExtra("NewsMode", -1));
		}
	}

	@Test
	public void teaserListPagesAndOpens() throws Exception {
		Teaser teaser = Robolectric.buildActivity(Teaser.class).setup().get();
		ListView lv = (ListView) teaser.findViewById(R.id.list_content);
		StandIn.waitFor(() -> rows(lv) == 20);
		assertEquals(View.VISIBLE, lv.getVisibility());
		scrollToEnd(lv);
		// Teasers come 20 on page 1 and 5 more on page 2, making 25, and the next scroll removes
		// the footer.
		StandIn.waitFor(() -> rows(lv) == 25);
		scrollToEnd(lv);
		StandIn.waitFor(() -> lv.getFooterViewsCount() == 0);
		assertEquals(25, rows(lv));

		// Position 21 is the 22nd teaser, so its thumb URL ends in teaser22.png.
		shadowOf(lv).performItemClick(21);
		Intent intent = shadowOf(teaser).getNextStartedActivity();
		assertEquals(base + "images/teaser22.png", intent.getStringExtra(TeaserDetail.TEASER_THUMB));
		TeaserDetail detail = start(TeaserDetail.class, intent);
		assertEquals("Farm Life", text(detail, R.id.title));
		assertEquals("Mon–Fri 06:00", text(detail, R.id.onair));
		assertEquals("A one-line look at Farm Life", text(detail, R.id.subtitle));
		assertEquals("", text(detail, R.id.detail));
		ImageView thumb = (ImageView) detail.findViewById(R.id.thumb);
		// Passes once the loaded bitmap has replaced the loading_detail placeholder.
		StandIn.waitFor(() -> thumb.getDrawable() != null && res(thumb.getDrawable()) != R.drawable.loading_detail);
	}

	/* A finger's tap on the list's row at position, which must be on screen */
	private static void tap(ListView lv, int position) {
		// Child views are indexed from the first visible position, not from adapter position 0.
		View v = lv.getChildAt(position - lv.getFirstVisiblePosition());
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Lets the click that follows the up event, and any tap handling it posts, run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void teaserLoadingRowTapDoesNothing() throws Exception {
		Teaser teaser = Robolectric.buildActivity(Teaser.class).setup().get();
		ListView lv = (ListView) teaser.findViewById(R.id.list_content);
		StandIn.waitFor(() -> rows(lv) == 20);
		tap(lv, 0);
		assertEquals(TeaserDetail.class.getName(), shadowOf(teaser).getNextStartedActivity().getComponent().getClassName());
		// the footer comes on screen and page 2 starts loading, which takes over a second
		lv.setSelection(19);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Position 20 is the footer, which is now on screen.
		assertEquals(20, lv.getLastVisiblePosition());
		tap(lv, 20);
		// Tapping the footer starts no activity.
		assertNull(shadowOf(teaser).getNextStartedActivity());
		// The page that the footer set loading still arrives.
		StandIn.waitFor(() -> rows(lv) == 25);
	}

	@Test
	public void servicesGiveEmptyTextWhenTheyFail() throws Exception {
		assertEquals("", ServicesAPI.getNewsList("9999")); // 404
		// An unknown path under the same server is another failing status.
		AppConfig.URL_API = base + "none/";
		assertEquals("", ServicesAPI.getBannerList());
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
		// so the calls that follow fail to connect.
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = s.getLocalPort();
		s.close();
		AppConfig.URL_API = "http://127.0.0.1:" + port + "/api/";
		assertEquals("", ServicesAPI.getTeaserList(1, 20));
		// The keyword search reaches the same failure path after its keyword is URL-encoded.
		assertEquals("", ServicesAPI.getNewsList("Election", 1, 20));
	}
}
