/*
 * Turns each alarm broadcast into a start of ScheduleAlarmService, passing on the schedule_name
 * extra so the service can notify and arm the next alarm.
 */
package com.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScheduleAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        Intent service_intent = new Intent(context, ScheduleAlarmService.class);
        service_intent.putExtra("schedule_name", intent.getStringExtra("schedule_name"));
        context.startService(service_intent);
	}

}
