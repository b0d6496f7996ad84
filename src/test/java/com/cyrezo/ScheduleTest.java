/*
 * Robolectric tests cover the schedule list, favourite slots stored in AppData, the full-schedule
 * picture, the favourites screen, and the alarms armed through AlarmManager and fired through
 * ScheduleAlarm and ScheduleAlarmService. Before each test, AppConfig is pointed at the local
 * server and the AppData table is emptied. Tests read the single armed alarm from the shadow
 * AlarmManager. An alarm whose schedule_name is "N/A" shows no notification and is used to check
 * the favourites again. Tests that depend on the time move the default time zone so that local
 * time is 12:xx, and tearDown restores the zone saved when the test object was built.
 */
package com.cyrezo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.service.AppData;
import com.service.MyFavorites;
import com.service.ScheduleAlarm;
import com.service.ScheduleAlarmService;
import com.service.ScheduleParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	/**
	 * This is the exact toast text expected after a slot is added.
	 */
	private static final String ADDED = "เพิ่มรายการแจ้งเตือน";
	/**
	 * The zone is captured when the field is created, before pinNoon changes the default, so
	 * tearDown can put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private String base;
	private Application app;
	private AppData db;
	private AlarmManager am;

	@Before
	public void setUp() throws Exception {
		// base is the server root. Tests use it to build expected image URLs and to point the API
		// at a path that fails.
		base = StandIn.start(0);
		app = RuntimeEnvironment.getApplication();
		db = new AppData(app);
		// The table is cleared so that item counts and alarms start from zero.
		db.deleteAll();
		am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int picture(View row, int id) {
		// getCreatedFromResId gives the resource the drawable was loaded from, so it can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	// The only alarm armed: its "schedule_name" and how far from now it fires
	private String alarm(long[] inMs) {
		List<ScheduledAlarm> all = shadowOf(am).getScheduledAlarms();
		// The test fails unless exactly one alarm is armed, so arming a new alarm must replace the
		// old one rather than add another.
		assertEquals(1, all.size());
		if (inMs != null)
			inMs[0] = all.get(0).getTriggerAtMs() - System.currentTimeMillis();
		return shadowOf(all.get(0).operation).getSavedIntent().getStringExtra("schedule_name");
	}

	private void assertNaAlarmIn(long ms) {
		long[] in = new long[1];
		assertEquals("N/A", alarm(in));
		// The window allows for time that passed after arming. For example, 5000 accepts any value
		// from 2001 to 5000 ms.
		assertTrue("fires in " + in[0], in[0] > ms - 3000 && in[0] <= ms);
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Dialog click handlers run through the main looper, so it must idle before the test
		// checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Schedule schedule() throws Exception {
		Schedule s = Robolectric.buildActivity(Schedule.class).setup().get();
		ListView list = (ListView) s.findViewById(R.id.list_content);
		// The list becomes visible only after the schedule data has loaded.
		StandIn.waitFor(() -> list.getVisibility() == View.VISIBLE);
		return s;
	}

	@Test
	public void scheduleListsSlotsAndBellTogglesFavourite() throws Exception {
		Schedule s = schedule();
		ListView list = (ListView) s.findViewById(R.id.list_content);
		ListAdapter a = list.getAdapter();
		assertEquals(View.GONE, s.findViewById(R.id.layout_loading).getVisibility());
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++)
			titles.append(text(a.getView(i, null, list), R.id.schedule_title)).append(',');
		// There are 14 slots in the order the server lists them. Two different slots of programme
		// 101 appear at rows 3 and 5.
		assertEquals("Kids Cartoon,Weekend Concert,Morning News,Evening Drama,ข่าวค่ำ,Evening Drama,"
				+ "Morning News,Evening Drama,ข่าวค่ำ,Evening Drama,Morning News,Evening Drama,"
				+ "Kids Cartoon,Weekend Concert,", titles.toString());
		// The detail line shows the day label, then the start and end times in HH:mm, with the
		// seconds of "20:30:00" dropped.
		assertEquals("วันอาทิตย์ : 08:00 - 09:00", text(a.getView(0, null, list), R.id.schedule_detail));
		assertEquals("วันจันทร์ : 20:30 - 21:30", text(a.getView(3, null, list), R.id.schedule_detail));
		assertEquals("วันเสาร์ : 19:00 - 21:00", text(a.getView(13, null, list), R.id.schedule_detail));

		MyFavorites fav = new MyFavorites(app);
		View monday = a.getView(3, null, list);
		assertEquals(R.drawable.bell_off, picture(monday, R.id.btn_schedule));
		monday.findViewById(R.id.btn_schedule).performClick();
		// The bell image changes as soon as it is tapped. The toast comes later, after saving, so
		// the test waits for it.
		assertEquals(R.drawable.bell_on, picture(monday, R.id.btn_schedule));
		StandIn.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(ADDED, ShadowToast.getTextOfLatestToast());
		// A favourite is keyed by programme id, day number and start time. Row 3 is programme 101
		// on day 2 at 20:30:00.
		assertTrue(fav.isFavoriteSchedule("101", "2", "20:30:00"));
		assertEquals(1, db.getCountItemTotal());
		// Adding a slot arms an "N/A" alarm due within 5 seconds.
		assertNaAlarmIn(5000);
		// A newly built row also shows the bell on, so the state comes from storage and not only
		// from the tapped view.
		assertEquals(R.drawable.bell_on, picture(a.getView(3, null, list), R.id.btn_schedule));

		// A second slot of the same programme (Tuesday 20:30) is stored too
		View tuesday = a.getView(5, null, list);
		tuesday.findViewById(R.id.btn_schedule).performClick();
		StandIn.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertTrue(fav.isFavoriteSchedule("101", "3", "20:30:00"));
		assertEquals(2, db.getCountItemTotal());

		// Tapping again removes just that slot; with none left no alarm stays armed
		monday.findViewById(R.id.btn_schedule).performClick();
		assertEquals(R.drawable.bell_off, picture(monday, R.id.btn_schedule));
		assertFalse(fav.isFavoriteSchedule("101", "2", "20:30:00"));
		assertTrue(fav.isFavoriteSchedule("101", "3", "20:30:00"));
		assertNaAlarmIn(60000);
		tuesday.findViewById(R.id.btn_schedule).performClick();
		assertEquals(0, db.getCountItemTotal());
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	@Test
	public void addingWhenTheScheduleCantBeReadClosesTheDialogAndArmsAgain() throws Exception {
		Schedule s = schedule();
		ListView list = (ListView) s.findViewById(R.id.list_content);
		// The API now points at a path where the schedule cannot be read.
		AppConfig.URL_API = base + "none/";
		list.getAdapter().getView(3, null, list).findViewById(R.id.btn_schedule).performClick();
		// The latest dialog is the loading dialog opened by the tap. It is captured before the
		// wait so the test can watch it close.
		Dialog loading = ShadowDialog.getLatestDialog();
		StandIn.waitFor(() -> !loading.isShowing());
		// No toast is shown and nothing is stored, but an "N/A" alarm is still armed within 5
		// seconds.
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(0, db.getCountItemTotal());
		assertNaAlarmIn(5000);
	}

	@Test
	public void scheduleAllShowsTheDownloadedPicture() throws Exception {
		List<Runnable> background = new ArrayList<Runnable>();
		// AsyncTask background work is collected in this list instead of run. This lets the test
		// see the loading picture before the download happens.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		Schedule s = schedule();
		s.findViewById(R.id.btn_schedule_all).performClick();
		Intent started = shadowOf(s).getNextStartedActivity();
		assertEquals(Schedule_All.class.getName(), started.getComponent().getClassName());
		assertEquals(AppConfig.URL_SCHEDULE_ALL, started.getStringExtra("schedule_all_path"));

		Schedule_All all = Robolectric.buildActivity(Schedule_All.class, started).setup().get();
		ImageView img = (ImageView) all.findViewById(R.id.img);
		assertEquals(com.ortiz.touch.TouchImageView.class, img.getClass());
		// picture() needs a root to search from, so the window's decor view is passed.
		assertEquals(R.drawable.loading_banner_ipad, picture(all.getWindow().getDecorView(), R.id.img));
		assertEquals(1, background.size());
		// The download runs on the test thread. waitFor then idles the looper so its result
		// reaches the ImageView.
		background.get(0).run();
		StandIn.waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
		assertTrue(((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() > 0);

		all.findViewById(R.id.btn_back).performClick();
		assertTrue(all.isFinishing());
	}

	@Test
	public void updateFavScheduleDropsSlotsNoLongerListed() throws Exception {
		MyFavorites fav = new MyFavorites(app);
		fav.updateFavSchedule();
		// With no favourites stored, updateFavSchedule arms no alarm.
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());

		db.insert("101", "Evening Drama", "2", "20:30:00", "21:30:00");
		db.insert("101", "Evening Drama", "1", "20:30:00", "21:30:00"); // not on Sunday
		db.insert("102", "Morning News", "2", "07:00:00", "08:00:00"); // starts at 06:00
		// Only the Monday 20:30 slot of programme 101 matches the server's schedule, so it is the
		// only row left afterwards, and an "N/A" alarm is armed.
		fav.updateFavSchedule();
		List<ScheduleParser> left = db.selectAll();
		assertEquals(1, left.size());
		assertEquals("101/2/20:30:00", left.get(0).getScheduleID() + "/" + left.get(0).getScheduleDay() + "/"
				+ left.get(0).getScheduleStart());
		assertNaAlarmIn(5000);
	}

	@Test
	public void favouritesGroupByProgrammeAndDelete() throws Exception {
		// The slots are inserted in mixed order. The screen lists programme 101 first, and within
		// each group the days are sorted, with Monday before Wednesday.
		db.insert("105", "ข่าวค่ำ", "5", "18:00:00", "19:00:00");
		db.insert("101", "Evening Drama", "4", "20:30:00", "21:30:00");
		db.insert("105", "ข่าวค่ำ", "3", "18:00:00", "19:00:00");
		db.insert("101", "Evening Drama", "2", "20:30:00", "21:30:00");

		CyreZo_launcher launcher = Robolectric.buildActivity(CyreZo_launcher.class).setup().get();
		ListView menu = (ListView) launcher.findViewById(R.id.list);
		// Menu row 7 opens ScheduleFavorites from the launcher.
		menu.performItemClick(menu.getAdapter().getView(7, null, menu), 7, 7);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		ScheduleFavorites f = Robolectric.buildActivity(ScheduleFavorites.class, started).setup().get();
		ExpandableListView lv = (ExpandableListView) f.findViewById(R.id.lvExp);
		StandIn.waitFor(() -> lv.getVisibility() == View.VISIBLE);
		ExpandableListAdapter a = lv.getExpandableListAdapter();

		assertEquals(2, a.getGroupCount());
		View head = a.getGroupView(0, true, null, lv);
		assertEquals("Evening Drama", text(head, R.id.schedule_title));
		// The header's detail line shows the number of the group's slots followed by a fixed word.
		assertEquals("2 แจ้งเตือน", text(head, R.id.schedule_detail));
		// The group's image URL is base + "images/prog" + programme id + ".png".
		assertEquals(base + "images/prog101.png", ((ScheduleParser) a.getGroup(0)).getScheduleImage());
		ImageView pic = (ImageView) head.findViewById(R.id.schedule_image);
		StandIn.waitFor(() -> pic.getDrawable() instanceof BitmapDrawable);
		// The children of a group are its slots, one row per day, in the same day-label format as
		// the schedule list.
		assertEquals("วันจันทร์ : 20:30 - 21:30", text(a.getChildView(0, 0, false, null, lv), R.id.lblListItem));
		assertEquals("วันพุธ : 20:30 - 21:30", text(a.getChildView(0, 1, true, null, lv), R.id.lblListItem));
		assertEquals("ข่าวค่ำ", text(a.getGroupView(1, true, null, lv), R.id.schedule_title));
		assertEquals("วันอังคาร : 18:00 - 19:00", text(a.getChildView(1, 0, false, null, lv), R.id.lblListItem));

		// Cancel keeps the slot, OK deletes it
		View monday = a.getChildView(0, 0, false, null, lv);
		monday.findViewById(R.id.btn_schedule).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, a.getChildrenCount(0));
		assertEquals(4, db.getCountItemTotal());
		monday.findViewById(R.id.btn_schedule).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// OK removes only that slot, from the adapter and from the database, and the Wednesday row
		// moves up to index 0.
		assertEquals(1, a.getChildrenCount(0));
		assertEquals("วันพุธ : 20:30 - 21:30", text(a.getChildView(0, 0, true, null, lv), R.id.lblListItem));
		assertEquals(0, db.getCountItem("101", "2", "20:30:00"));
		assertEquals(3, db.getCountItemTotal());

		// The header's button takes the whole programme out
		a.getGroupView(1, false, null, lv).findViewById(R.id.btn_schedule).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, a.getGroupCount());
		assertEquals(0, db.getCountItem("105"));

		// Deleting a programme's last slot drops its header
		a.getChildView(0, 0, true, null, lv).findViewById(R.id.btn_schedule).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, a.getGroupCount());
		assertEquals(0, db.getCountItemTotal());
	}

	@Test
	public void favouritesKeepEachTypeOfAProgrammeApart() throws Exception {
		// Morning News is type 2 on Monday and Friday and type 5 on Wednesday, listed in between
		db.insert("102", "Morning News", "2", "06:00:00", "08:00:00");
		db.insert("102", "Morning News", "4", "06:00:00", "08:00:00");
		db.insert("102", "Morning News", "6", "06:00:00", "08:00:00");
		ScheduleFavorites f = Robolectric.buildActivity(ScheduleFavorites.class).setup().get();
		ExpandableListView lv = (ExpandableListView) f.findViewById(R.id.lvExp);
		StandIn.waitFor(() -> lv.getVisibility() == View.VISIBLE);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		// Programme 102 is split into two groups because groups are kept apart by type as well as
		// by id.
		assertEquals(2, a.getGroupCount());
		assertEquals("2", ((ScheduleParser) a.getGroup(0)).getScheduleType());
		assertEquals(2, a.getChildrenCount(0));
		assertEquals("5", ((ScheduleParser) a.getGroup(1)).getScheduleType());
		assertEquals(1, a.getChildrenCount(1));

		// Taking out the type 5 header keeps type 2's slots
		a.getGroupView(1, false, null, lv).findViewById(R.id.btn_schedule).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, a.getGroupCount());
		assertEquals(0, db.getCountItem("102", "4", "06:00:00"));
		assertEquals(2, db.getCountItem("102"));
	}

	// Local time is pinned to 12:xx by the zone, so slots at 11:00 and 13:30 are past and to come
	private int pinNoon() {
		// The offset is 12 minus the current UTC hour. For example, at 20:xx UTC the zone becomes
		// GMT-08:00, so local time is 12:xx. "%+03d" writes the sign and two digits.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
		assertEquals(12, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		// The day uses Calendar numbering in the pinned zone, where 1 is Sunday and 7 is Saturday.
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	private void startService(Intent intent) {
		// startCommand(0, 1) runs onStartCommand with no flags and start id 1, in the same thread,
		// before it returns.
		Robolectric.buildService(ScheduleAlarmService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void alarmNotifiesAndArmsNextFavouriteToday() throws Exception {
		int today = pinNoon();
		db.insert("103", "Later", "" + today, "14:00:00", "15:00:00");
		db.insert("101", "Next", "" + today, "13:30:00", "14:30:00");
		db.insert("102", "Past", "" + today, "11:00:00", "12:00:00");
		// today % 7 + 1 is tomorrow's day number, with Saturday (7) wrapping to Sunday (1).
		db.insert("104", "Other day", "" + (today % 7 + 1), "13:00:00", "14:00:00");

		Intent fired = new Intent(app, ScheduleAlarm.class).putExtra("schedule_name", "Evening Drama");
		// The receiver is called directly. All it has to do here is start ScheduleAlarmService,
		// which the test then runs by hand.
		new ScheduleAlarm().onReceive(app, fired);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ScheduleAlarmService.class.getName(), service.getComponent().getClassName());
		startService(service);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		// The notification title is the schedule_name of the fired intent. The text is a fixed
		// string.
		assertEquals("Evening Drama", shadowOf(shown.get(0)).getContentTitle());
		assertEquals("ออกอากาศแล้วค่ะ", shadowOf(shown.get(0)).getContentText());
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(CyreZo_launcher.class.getName(), open.getComponent().getClassName());

		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, 13);
		next.set(Calendar.MINUTE, 30);
		next.set(Calendar.SECOND, 0);
		long[] in = new long[1];
		assertEquals("Next", alarm(in));
		// The next alarm is today's 13:30 "Next" slot, because 11:00 has passed and 14:00 is
		// later. The tolerance is two seconds.
		assertEquals(next.getTimeInMillis() - System.currentTimeMillis(), in[0], 2000);

		// A weekly time already past this week is set for next week
		long ahead = new MyFavorites(app).setAlarmTime("11:00", today).getTimeInMillis() - System.currentTimeMillis();
		// At 12:xx, 11:00 on the same weekday has already passed, so the alarm falls next week,
		// between six and seven days from now.
		assertTrue("in " + ahead, ahead > 6 * 86400000L && ahead < 7 * 86400000L);
	}

	@Test
	public void placeholderAlarmNotifiesNothingAndPollsWithoutSlotsLeft() throws Exception {
		int today = pinNoon();
		db.insert("101", "Next", "" + today, "13:30:00", "14:30:00");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// An "N/A" start runs the service with no notification, but it still arms the next
		// favourite.
		startService(new Intent(app, ScheduleAlarmService.class).putExtra("schedule_name", "N/A"));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertEquals("Next", alarm(null));

		// Only past slots today: poll again in a minute
		db.deleteAll();
		db.insert("102", "Past", "" + today, "11:00:00", "12:00:00");
		startService(new Intent(app, ScheduleAlarmService.class).putExtra("schedule_name", "N/A"));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		// With only past slots left today, the service arms an "N/A" alarm due within 60 seconds.
		assertNaAlarmIn(60000);
	}
}
