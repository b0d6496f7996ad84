/*
 * Handles each alarm forwarded by ScheduleAlarm. A real schedule name produces a notification,
 * while "N/A" only wakes the service. In both cases nextFavSchedule reads today's favorites from
 * AppData and arms one alarm. That is the first start later than now, or otherwise an "N/A" retry
 * one minute out. Each start therefore sets up the next, which keeps the chain alive.
 */
package com.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cyrezo.R;
import com.cyrezo.CyreZo_launcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ScheduleAlarmService extends Service {
	private static final String TAG = "ScheduleAlarmService";
	/**
	 * Opened once per service instance in onCreate and used by nextFavSchedule on every start.
	 */
	private AppData db_data;

	/**
	 * Lets a client bound in the same process call getServerInstance to reach this service object
	 * directly.
	 */
	public class LocalBinder extends Binder{
		public ScheduleAlarmService getServerInstance() { 
			return ScheduleAlarmService.this; 
		}
	}

	IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		db_data = new AppData(getApplicationContext());
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null extra would make equalsIgnoreCase throw NullPointerException. "N/A" in any letter
		// case skips the notification.
		String schedule_name = intent.getStringExtra("schedule_name");
		Log.e(TAG, "Alert!!! schedule_name : " + schedule_name);
		if(!schedule_name.equalsIgnoreCase("N/A")){
			//Notification alert
			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(ScheduleAlarmService.this)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(schedule_name)
			.setContentText("ออกอากาศแล้วค่ะ");
			// Creates an explicit intent for an Activity in your app
			Intent resultIntent = new Intent(this, CyreZo_launcher.class);
			// The stack builder object will contain an artificial back stack for the
			// started Activity.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent =
					stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager =
					(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The fixed id 1 means each new notification replaces the previous one instead of
			// stacking.
			mNotificationManager.notify(1, mBuilder.build());
		}
		
		// Runs for both notifying and "N/A" starts, so an alarm is always re-armed.
		nextFavSchedule();
		
		// If the process is killed the service is not restarted; the alarm already armed above
		// carries the chain on.
		return START_NOT_STICKY;
	}

	//next fav schedule 
	private void nextFavSchedule(){
		Calendar cal = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); as text it matches the stored day_no,
		// so Tuesday looks up "3".
		int day = cal.get(Calendar.DAY_OF_WEEK);
		
		// With no rows today, or none starting later than now, an "N/A" alarm one minute out polls
		// again. Once the date changes, the next day's rows are found.
		if (db_data.getCountItemByDay(String.valueOf(day)) > 0) {
			ArrayList<ScheduleParser> sch_list = db_data.getScheduleByDay(String.valueOf(day));
			
			for (int j = 0; j < sch_list.size(); j++) {
				ScheduleParser item = sch_list.get(j);
				
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
					// Both values are parsed with the same pattern onto the same base date, so
					// only the time of day is compared. At "14:05:09", a row at "12:00:00" is
					// skipped and "15:30:00" is armed. A start without seconds fails to parse, is
					// caught and skipped.
					Date curTime = sdf.parse(getCurrentTime());
					Date sTime = sdf.parse(item.getScheduleStart());
				
					// skip schedules that already started today
					if(curTime.before(sTime)){
						Log.e("TAG", "sc_id : "+ item.getScheduleID());
						Log.e("TAG", "sc_name : "+ item.getScheduleName());
						Log.e("TAG", "sc_day : "+ item.getScheduleDay());
						Log.e("TAG", "start - end : "+ item.getScheduleStart() +" - "+ item.getScheduleEnd());
						Log.e("TAG", "--------------------------");
						//service start
						startScheduleAlarm(item.getScheduleName(), item.getScheduleStart());
						return;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			//service start
			startScheduleAlarm("N/A", waitTime());
		}else{
			//service start
			startScheduleAlarm("N/A", waitTime());
		}
	}

	private static String getCurrentTime() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	/**
	 * Replaces the pending alarm (request code 0, FLAG_CANCEL_CURRENT) with one for today at the
	 * given start.
	 */
	public void startScheduleAlarm(String s_name, String s_start) {
		Intent intent = new Intent(getApplicationContext(), ScheduleAlarm.class);
		intent.putExtra("schedule_name", s_name);
		PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC, setAlarmTime(s_start).getTimeInMillis(), sender);
		Log.e(TAG, "service start");
	}
	
		public void startScheduleAlarm(String s_name, Calendar cal) {
			Intent intent = new Intent(getApplicationContext(), ScheduleAlarm.class);
			intent.putExtra("schedule_name", s_name);
			PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC, cal.getTimeInMillis(), sender);
			Log.e(TAG, "service start");
		}

	private void stopScheduleAlarm() {
		Intent intent = new Intent(getApplicationContext(), ScheduleAlarm.class);
		intent.putExtra("alarm", "");
		PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		Log.e(TAG, "service stop");
	}

	/**
	 * Keeps today's date and takes hour and minute from the text, zeroing seconds; "15:30:00"
	 * gives today at 15:30:00. It never rolls forward, and AlarmManager delivers a past time at
	 * once, so nextFavSchedule passes only later starts.
	 */
	public Calendar setAlarmTime(String time) {
		String[] tmp = time.split(":");
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tmp[0]));
		cal.set(Calendar.MINUTE, Integer.parseInt(tmp[1]));
		cal.set(Calendar.SECOND, 0);
		return cal;
	}
	
	/**
	 * One minute from now; the retry delay for "N/A" alarms.
	 */
	private Calendar waitTime(){
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.MINUTE, 1);
    	return cal;
	}
}
