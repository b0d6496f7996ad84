/*
 * Manages the user's favorite schedule slots and keeps one repeating alarm chain going for them.
 * Adding a favorite cancels the pending alarm and reads the remote schedule list
 * (ServicesAPI.getScheduleList) on a worker thread. Matching entries are stored through AppData,
 * then a Handler on the calling thread closes the spinner and arms an "N/A" alarm a few seconds
 * out. That alarm reaches ScheduleAlarm, and ScheduleAlarmService picks the next favorite.
 * Removing or refreshing favorites follows the same order: stop the alarm, change the rows,
 * re-arm.
 */
package com.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavorites {
	private static final String TAG = "MyFavorites";
	
	@SuppressWarnings("unused")
	private Context context;
	/**
	 * Each MyFavorites owns its own AppData, so constructing one opens the database on the calling
	 * thread.
	 */
	private AppData db_data;
	
	public MyFavorites(Context context){
		this.context = context;
		db_data = new AppData(context);
	}
	
	/**
	 * Does nothing if any row with this id exists. Otherwise every remote entry whose id equals
	 * sc_id, ignoring case, is inserted, so one id can add several day and start rows.
	 */
	public void addSchedule(final String sc_id){
		if(db_data.getCountItem(sc_id) <= 0){
			stopScheduleAlarm();
			Log.d(TAG, "reset/restart services");
			
			final ProgressDialog dialog = ProgressDialog.show(context,
					"", "Loading...", true);
			// A Handler built without a Looper binds to the thread calling addSchedule, so that
			// thread needs a Looper, normally the UI thread. The dialog and the toast are handled
			// there, not on the worker.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					dialog.dismiss();
					// what 1: the schedule list could not be read, so nothing was added
					if(msg.what == 0)
						Toast.makeText(context, "เพิ่มรายการแจ้งเตือน", Toast.LENGTH_LONG).show();
					//service start
					getFavSchedule();
				}
			};
			
			new Thread(new Runnable() {
				public void run() {
					try {
						JSONArray item;
						// The returned text must parse as a JSON array, or the catch below sends
						// 1. Here it runs on the worker thread; updateFavSchedule calls it on the
						// caller's thread.
						item = new JSONArray(ServicesAPI
								.getScheduleList());

						if (item.length() > 0) {
							for (int i = 0; i < item.length(); i++) {
								JSONObject sch = item.getJSONObject(i);
								String schedule_id = sch.getString("id");
								String schedule_name = sch.getString("name");
								String schedule_day = sch.getString("day_no");
								String schedule_start = sch.getString("start");
								String schedule_end = sch.getString("end");

								if(schedule_id.equalsIgnoreCase(sc_id)){
									Log.e("TAG", "id : "+ schedule_id);
									Log.e("TAG", "name : "+ schedule_name);
									Log.e("TAG", "day_no : "+ schedule_day);
									Log.e("TAG", "start : "+ schedule_start);
									Log.e("TAG", "end : "+ schedule_end);
									Log.e("TAG", "-------------END LIST----------");
									
									db_data.insert(schedule_id, schedule_name, 
											schedule_day,	schedule_start, schedule_end);
								}
							}
							// 0 is sent whenever the list has any entries, whether or not one
							// matched. Only an empty list or a JSONException sends 1. Either way
							// the handler re-arms through getFavSchedule.
							handler.sendEmptyMessage(0);
						}
						else
							handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				};
			}).start();
		}//END IF -> COUNT
	}
	
	/**
	 * Same flow as the one-argument version, but keyed on id, day and start together. One slot is
	 * added while other slots of the same id are left out.
	 */
	public void addSchedule(final String sc_id, final String sc_day, final String sc_start){
		if(db_data.getCountItem(sc_id, sc_day, sc_start) <= 0){
			stopScheduleAlarm();
			Log.d(TAG, "reset/restart services");
			
			final ProgressDialog dialog = ProgressDialog.show(context,
					"", "Loading...", true);
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					dialog.dismiss();
					// what 1: the schedule list could not be read, so nothing was added
					if(msg.what == 0)
						Toast.makeText(context, "เพิ่มรายการแจ้งเตือน", Toast.LENGTH_LONG).show();
					//service start
					getFavSchedule();
				}
			};
			
			new Thread(new Runnable() {
				public void run() {
					try {
						JSONArray item;
						item = new JSONArray(ServicesAPI
								.getScheduleList());

						if (item.length() > 0) {
							for (int i = 0; i < item.length(); i++) {
								JSONObject sch = item.getJSONObject(i);
								String schedule_id = sch.getString("id");
								String schedule_name = sch.getString("name");
								String schedule_day = sch.getString("day_no");
								String schedule_start = sch.getString("start");
								String schedule_end = sch.getString("end");

								if(schedule_id.equalsIgnoreCase(sc_id) && 
										schedule_day.equalsIgnoreCase(sc_day) &&
										schedule_start.equalsIgnoreCase(sc_start)){
									
									Log.e("TAG", "id : "+ schedule_id);
									Log.e("TAG", "name : "+ schedule_name);
									Log.e("TAG", "day_no : "+ schedule_day);
									Log.e("TAG", "start : "+ schedule_start);
									Log.e("TAG", "end : "+ schedule_end);
									Log.e("TAG", "-------------END LIST----------");
									
									db_data.insert(schedule_id, schedule_name, 
											schedule_day,	schedule_start, schedule_end);
								}
							}
							handler.sendEmptyMessage(0);
						}
						else
							handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				};
			}).start();
		}//END IF -> COUNT
	}
	
	/**
	 * True once at least one row with this id exists, whatever its day or start.
	 */
	public boolean isFavoriteSchedule(String sc_id){
		int count_sc = db_data.getCountItem(sc_id);
		if (count_sc > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isFavoriteSchedule(String sc_id, String sc_day, String sc_start){
		int count_sc = db_data.getCountItem(sc_id, sc_day, sc_start);
		if (count_sc > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Runs the remote fetch synchronously and deletes local rows whose (id, day, start) no longer
	 * appears in it, then re-arms. On a JSONException the unchecked rows stay, and the alarm is
	 * still restarted. With zero rows the alarm is not touched.
	 */
	public void updateFavSchedule(){
		if (db_data.getCountItemTotal() > 0) {
			stopScheduleAlarm();
			try {
				ArrayList<ScheduleParser> db_item = db_data.selectAll();
				JSONArray array = new JSONArray(ServicesAPI.getScheduleList());
				
				for (int j = 0; j < db_item.size(); j++) {
					ScheduleParser item = db_item.get(j);
					if(!isSchedule(array, item.getScheduleID(), 
										  item.getScheduleDay(),
										  item.getScheduleStart())){
						//delete
						db_data.deleteDataItem(item.getScheduleID(), 
											  item.getScheduleDay(), 
											  item.getScheduleStart());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			//restart schedule alarm
			getFavSchedule();
		}else{
			Log.e("TAG", "DATA NOT FOUND");
		}
	}
	
	/**
	 * Linear scan that returns true at the first entry matching all three values. A missing key in
	 * any earlier entry throws, is caught here and gives false, so updateFavSchedule then deletes
	 * that row.
	 */
	private boolean isSchedule(JSONArray array, String sc_id, String sc_day, String sc_start){
		try {
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject sch = array.getJSONObject(i);
					String schedule_id = sch.getString("id");
					String schedule_name = sch.getString("name");
					String schedule_day = sch.getString("day_no");
					String schedule_start = sch.getString("start");
					String schedule_end = sch.getString("end");

					if(schedule_id.equalsIgnoreCase(sc_id) && 
							schedule_day.equalsIgnoreCase(sc_day) &&
							schedule_start.equalsIgnoreCase(sc_start)){
						Log.e("TAG", "id : "+ schedule_id);
						return true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	//get next schedule
	public void getFavSchedule(){
		// Arms an "N/A" alarm five seconds from now; called at 14:05:09, it fires around 14:05:14.
		// The service treats "N/A" as a plain wake-up that looks for the next favorite without
		// notifying.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.SECOND, 5);
		
		startScheduleAlarm("N/A", cal);
	}
	
	/**
	 * The alarm is stopped before the delete, so a pending alarm for the removed favorite cannot
	 * fire. If rows remain, an "N/A" alarm one minute out lets the service choose the next one; if
	 * none remain, no alarm is left.
	 */
	public void cancelSchedule(String sc_id){
		stopScheduleAlarm();
		db_data.deleteDataItem(sc_id);
		//reset/restart
		Log.e("TAG", "sc_id : "+ sc_id);
		Log.e("TAG", "-----------Total data: "+ db_data.getCountItemTotal() + "---------" );
		
		if(db_data.getCountItemTotal() > 0){
			//service start
			startScheduleAlarm("N/A", waitTime());
		}
	}
	
	public void cancelSchedule(String sc_id, String sc_day, String sc_start){
		stopScheduleAlarm();
		db_data.deleteDataItem(sc_id, sc_day, sc_start);
		//reset/restart
		Log.e("TAG", "sc_id : "+ sc_id);
		Log.e("TAG", "sc_day : "+ sc_day);
		Log.e("TAG", "start - end : "+ sc_start);
		Log.e("TAG", "-----------Total data: "+ db_data.getCountItemTotal() + "---------" );
		
		if(db_data.getCountItemTotal() > 0){
			//service start
			startScheduleAlarm("N/A", waitTime());
		}
	}
	
	/**
	 * 24-hour text, for example 2:05:09 pm gives "14:05:09".
	 */
	public static String getCurrentTime() {
	    return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}
	
	/**
	 * day is parsed as a Calendar DAY_OF_WEEK (1 Sunday to 7 Saturday), and non-numeric text
	 * throws NumberFormatException. RTC alarms do not wake the device; they are delivered once it
	 * is awake.
	 */
	public void startScheduleAlarm(String s_name, String s_start, String day) {
		Intent intent = new Intent(context, ScheduleAlarm.class);
		intent.putExtra("schedule_name", s_name);
		// Every alarm here uses request code 0 and the same receiver class, and extras are not
		// part of PendingIntent matching. FLAG_CANCEL_CURRENT therefore replaces any earlier
		// alarm, keeping at most one pending.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		int day_no =Integer.parseInt(day);
		am.set(AlarmManager.RTC, setAlarmTime(s_start, day_no).getTimeInMillis(),sender);
		Log.e("MyFavorites", "service start");
	}
	
	public void startScheduleAlarm(String s_name, Calendar cal) {
		Intent intent = new Intent(context, ScheduleAlarm.class);
		intent.putExtra("schedule_name", s_name);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC, cal.getTimeInMillis(), sender);
		Log.e("MyFavorites", "service start");
	}
	
	/**
	 * The "alarm" extra does not affect matching, so this PendingIntent matches those built by
	 * both startScheduleAlarm versions, and cancel removes the pending alarm.
	 */
	public void stopScheduleAlarm() {
		Intent intent = new Intent(context, ScheduleAlarm.class);
		intent.putExtra("alarm", "");
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		Log.e("MyFavorites", "service stop");
	}

	/**
	 * Sets DAY_OF_WEEK within the current week, and seconds are zeroed. A time already past this
	 * week moves on a week: day 2 (Monday) and "20:30" called on a Wednesday give next Monday.
	 */
	public Calendar setAlarmTime(String time, int day) {
		// time needs at least "HH:mm" before any further parts, such as seconds, which are
		// ignored. Text without ':' throws ArrayIndexOutOfBoundsException.
		String[] tmp = time.split(":");
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_WEEK, day);
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tmp[0]));
		cal.set(Calendar.MINUTE, Integer.parseInt(tmp[1]));
		cal.set(Calendar.SECOND, 0);
		if(cal.before(Calendar.getInstance()))
			cal.add(Calendar.WEEK_OF_YEAR, 1);
		return cal;
	}
	
	/**
	 * Now plus one minute, for example 14:05:09 becomes 14:06:09.
	 */
	private Calendar waitTime(){
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.MINUTE, 1);
		Log.e("MyFavorites", "waitTime");
    	return cal;
	}

}
