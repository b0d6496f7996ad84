/*
 * Robolectric tests of the video screens: the live stream switching to full screen and back, a
 * channel's playlists, paging through a playlist's videos, the player, and sharing a video. Before
 * each test the local HTTP server is started and its base URL kept. The tests build the app's
 * activities from the Intents that earlier screens started, and wait on conditions until the list
 * adapters fill from the server's data. Two tests point static AppConfig URLs at a missing path to
 * force a failure, then set them back.
 */
package com.cyrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.brarivan.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/**
	 * Base URL from StandIn.start; the tests append an unknown path such as "none/" to it to get a
	 * URL whose requests fail.
	 */
	private String base;

	@Before
	public void setUp() throws Exception {
		base = StandIn.start(0);
	}

	/* The channel's playlist screen, the playlist at pos tapped: the Intent it starts */
	private Intent tapPlaylist(int pos) throws InterruptedException {
		YoutubeChannel channel = Robolectric.buildActivity(YoutubeChannel.class).setup().get();
		ListView list = channel.findViewById(R.id.list_content);
		// Clicks only after 3 rows are in, so pos must be 0 to 2; getNextStartedActivity gives the
		// Intent the click started, or null if it started none.
		StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
		shadowOf(list).performItemClick(pos);
		return shadowOf(channel).getNextStartedActivity();
	}

	private static int rows(ListView list) {
		// Counts videos only, because the adapter ListView wraps around its footers counts them
		// too; with 10 videos and the loading footer, getCount is 11 and this gives 10.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private YoutubeListContent openPL1() throws InterruptedException {
		YoutubeListContent a = Robolectric.buildActivity(YoutubeListContent.class, tapPlaylist(0)).setup().get();
		ListView list = a.findViewById(R.id.list_content);
		StandIn.waitFor(() -> rows(list) == 10);
		return a;
	}

	private View row(YoutubeListContent a, int pos) {
		ListView list = a.findViewById(R.id.list_content);
		// A new row view from the adapter (null convertView), so a row can be checked whether or
		// not the ListView has laid it out.
		return list.getAdapter().getView(pos, null, list);
	}

	@Test
	public void liveTurnsFullscreenAndBack() {
		ActivityController<CyreZo_launcher> c = Robolectric.buildActivity(CyreZo_launcher.class,
				new Intent().putExtra("MenuPage", ViewUtils.Menu_Live)).setup();
		CyreZo_launcher launcher = c.get();
		// Robolectric's TabHost does not start the tab's activity, so Live is built by hand from
		// the selected tab's content Intent.
		Intent tab = shadowOf(shadowOf(CyreZo_launcher.mTabHost).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(Live.class.getName(), tab.getComponent().getClassName());
		Live live = Robolectric.buildActivity(Live.class, tab).setup().get();
		VideoView video = live.findViewById(R.id.video_live);
		assertEquals(AppConfig.URL_LIVE, shadowOf(video).getVideoURIString());

		RuntimeEnvironment.setQualifiers("+land");
		// Landscape plus a configuration change makes the launcher start LiveFullscreen; its
		// Intent is then built into an activity so it can be checked.
		c.configurationChange();
		Intent full = shadowOf(launcher).getNextStartedActivity();
		assertEquals(LiveFullscreen.class.getName(), full.getComponent().getClassName());
		ActivityController<LiveFullscreen> fc = Robolectric.buildActivity(LiveFullscreen.class, full).setup();
		assertEquals(AppConfig.URL_LIVE, shadowOf((VideoView) fc.get().findViewById(R.id.video_live)).getVideoURIString());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, launcher.getRequestedOrientation());

		// Closing full screen locks the launcher to portrait at once; the lock still holds after
		// 2400 ms and is gone after 2500 ms, so a delayed step on the main looper lifts it inside
		// that window.
		fc.pause().stop().destroy();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, launcher.getRequestedOrientation());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, launcher.getRequestedOrientation());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, launcher.getRequestedOrientation());
	}

	@Test
	public void channelOpensPlaylist() throws Exception {
		Intent open = tapPlaylist(1);
		assertEquals(YoutubeListContent.class.getName(), open.getComponent().getClassName());
		assertEquals("PL2", open.getStringExtra(YoutubeListContent.YOUTUBE_PLAYLIST_ID));
	}

	@Test
	public void playlistPagesAndOpensPlayer() throws Exception {
		YoutubeListContent a = openPL1();
		ListView list = a.findViewById(R.id.list_content);
		assertEquals(View.VISIBLE, list.getVisibility());
		// One footer, the loading row, means more pages follow the first ten videos.
		assertEquals(1, list.getFooterViewsCount());
		View first = row(a, 0);
		assertEquals("Full Episodes #1", ((TextView) first.findViewById(R.id.title_youtube)).getText().toString());
		assertEquals("3,595 views", ((TextView) first.findViewById(R.id.detail_youtube)).getText().toString());
		ImageView pic = first.findViewById(R.id.youtube_image);
		// the stand-in's picture is 64x48, the placeholder 32x32
		StandIn.waitFor(() -> ((BitmapDrawable) pic.getDrawable()).getBitmap().getHeight() == 48);

		for (int page = 2; page <= 3; page++) {
			list.setSelection(rows(list) - 1); // the last video; the loading row can't be selected
			// Selecting the last video makes the screen ask for the next page; want is min(23,
			// page*10), so 20 after page 2 and 23, not 30, after page 3.
			int want = Math.min(23, page * 10);
			StandIn.waitFor(() -> rows(list) == want);
		}
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("Full Episodes #23", ((TextView) row(a, 22).findViewById(R.id.title_youtube)).getText().toString());

		// Position 12 is the 13th video, hence vid0013.
		shadowOf(list).performItemClick(12);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(YoutubePlayer.class.getName(), play.getComponent().getClassName());
		assertEquals("vid0013", play.getStringExtra("youtubeId"));
	}

	/* The playlist's screen, once its last page has come */
	private YoutubeListContent openToItsEnd(String playlistId) throws InterruptedException {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), YoutubeListContent.class)
				.putExtra(YoutubeListContent.YOUTUBE_PLAYLIST_ID, playlistId);
		YoutubeListContent a = Robolectric.buildActivity(YoutubeListContent.class, open).setup().get();
		ListView list = a.findViewById(R.id.list_content);
		// A footer count of 0 marks that paging has ended; any playlist id can be opened this way,
		// without the channel screen.
		StandIn.waitFor(() -> list.getFooterViewsCount() == 0);
		return a;
	}

	@Test
	public void emptyPlaylistEndsPaging() throws Exception {
		YoutubeListContent a = openToItsEnd("PL0");
		ListView list = a.findViewById(R.id.list_content);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_loading).getVisibility());
	}

	@Test
	public void deletedVideoIsLeftOut() throws Exception {
		YoutubeListContent a = openToItsEnd("PL3");
		ListView list = a.findViewById(R.id.list_content);
		assertEquals(2, rows(list));
		assertEquals("Behind the Scenes #2", ((TextView) row(a, 1).findViewById(R.id.title_youtube)).getText().toString());
	}

	@Test
	public void failedPageLoadsAgainOnTheNextScroll() throws Exception {
		YoutubeListContent a = openPL1();
		ListView list = a.findViewById(R.id.list_content);
		String api = AppConfig.URL_YOUTUBE_API;
		// AppConfig.URL_YOUTUBE_API is static, so the failing URL reaches the page-2 request;
		// idling runs the scroll handling and the sleep lets it fail before the real URL is set
		// back and 20 rows must still arrive.
		AppConfig.URL_YOUTUBE_API = base + "none/";
		list.setSelection(rows(list) - 1);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1500); // page 2 has failed
		AppConfig.URL_YOUTUBE_API = api;
		StandIn.waitFor(() -> rows(list) == 20);
	}

	@Test
	public void playerCuesGivenVideo() throws Exception {
		YoutubeListContent a = openPL1();
		shadowOf((ListView) a.findViewById(R.id.list_content)).performItemClick(2);
		YoutubePlayer p = Robolectric.buildActivity(YoutubePlayer.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The player view posts its initialization to the main looper, so it has to be idled
		// before the cue shows in the view's first child, its label; row 2 gives vid0003.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup view = p.findViewById(R.id.youtubeplayer);
		assertEquals("Cued: vid0003", ((TextView) view.getChildAt(0)).getText().toString());
	}

	/* Taps a row's share button and the dialog's item */
	private void share(YoutubeListContent a, int pos, int item) {
		row(a, pos).findViewById(R.id.btn_share_youtube).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking that Twitter is item 1 fixes the item numbers used by the test: 0 opens a
		// chooser, 1 is Twitter, 2 starts nothing and shows no toast.
		assertEquals("Twitter", dialog.getListView().getAdapter().getItem(1).toString());
		shadowOf(dialog).clickOnItem(item);
	}

	@Test
	public void shareToFacebookAndTwitter() throws Exception {
		YoutubeListContent a = openPL1();
		share(a, 0, 0);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://youtu.be/vid0001", send.getStringExtra(Intent.EXTRA_TEXT));

		share(a, 0, 2);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, ShadowToast.shownToastCount());

		share(a, 0, 1);
		// The first Twitter share signs in, and the toast names the user the sign-in stored.
		assertEquals("Connected to Twitter as cyrezo_viewer", ShadowToast.getTextOfLatestToast());

		// Registering Media under the "media" authority sends the MediaStore inserts and queries
		// made while posting to the class below.
		Robolectric.setupContentProvider(Media.class, "media");
		share(a, 1, 1);
		StandIn.waitFor(() -> "Posted to Twitter".equals(ShadowToast.getTextOfLatestToast()));
		String post = a.getSharedPreferences("twitter", 0).getString("last_post", "");
		// The message is stored followed by the picture's path in brackets, so only the part up to
		// "[" is fixed.
		assertTrue(post, post.startsWith("Full Episodes #2 http://youtu.be/vid0002 ["));

		String thumb = AppConfig.URL_YOUTUBE_THUMB;
		// With thumbnails fetched from a missing path, the post fails; finally puts the static URL
		// back for later tests.
		AppConfig.URL_YOUTUBE_THUMB = base + "missing/";
		try {
			share(a, 2, 1);
			StandIn.waitFor(() -> "Post to Twitter failed".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			AppConfig.URL_YOUTUBE_THUMB = thumb;
		}
	}

	/* MediaStore's images as files "media<id>" in the cache dir; a ParcelFileDescriptor can't be closed here */
	public static class Media extends ContentProvider {
		/**
		 * Row counter, so the first insert gets id 1 and each insert writes its own file.
		 */
		private int n;

		private File file(Uri uri) {
			return new File(getContext().getCacheDir(), "media" + ContentUris.parseId(uri));
		}

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			Uri row = ContentUris.withAppendedId(uri, ++n);
			try {
				// registerOutputStream makes ContentResolver.openOutputStream on this Uri write
				// into the row's file.
				shadowOf(getContext().getContentResolver()).registerOutputStream(row, new FileOutputStream(file(row)));
			} catch (FileNotFoundException e) {
				throw new IllegalStateException(e);
			}
			return row;
		}

		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			// Any Uri gives one row holding its file's path in DATA.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { file(uri).getPath() });
			return c;
		}

		public int update(Uri uri, ContentValues values, String sel, String[] args) {
			return 1;
		}

		public int delete(Uri uri, String sel, String[] args) {
			// 1 only if the row's file existed and was deleted.
			return file(uri).delete() ? 1 : 0;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}
}
