/*
 * Holds one schedule entry as text fields. AppData fills it from a database row, and MyFavorites
 * and ScheduleAlarmService read it back to compare slots and set alarms.
 */
package com.service;

public class ScheduleParser {
	/**
	 * AppData's queries set only the id, name, day, start and end; _id, image and type stay null
	 * on the objects they return.
	 */
	private String _id;
	private String schedule_id;
	private String schedule_image;
	private String schedule_type;
	private String schedule_name;
	private String schedule_day; 	//1,2,3,4,5,6,7
	/**
	 * ScheduleAlarmService parses this with the "HH:mm:ss" pattern, so values lacking seconds are
	 * skipped when choosing the next alarm.
	 */
	private String schedule_start;
	private String schedule_end;
	
	
	public ScheduleParser(){
		
	}
	
	public void setId(String _id){
		this._id = _id;
	}
	
	public String getId(){
		return _id;
	}
	
	public void setScheduleID(String schedule_id){
		this.schedule_id = schedule_id;
	}
	
	public String getScheduleImage(){
		return schedule_image;
	}
	
	public void setScheduleImage(String schedule_image){
		this.schedule_image = schedule_image;
	}
	
	public String getScheduleID(){
		return schedule_id;
	}
	
	public void setScheduleType(String schedule_type){
		this.schedule_type = schedule_type;
	}
	
	public String getScheduleType(){
		return schedule_type;
	}

	public void setScheduleName(String schedule_name){
		this.schedule_name = schedule_name;
	}
	
	public String getScheduleName(){
		return schedule_name;
	}
	
	public void setScheduleDay(String schedule_day){
		this.schedule_day = schedule_day;
	}
	
	public String getScheduleDay(){
		return schedule_day;
	}
	
	public void setScheduleStart(String schedule_start){
		this.schedule_start = schedule_start;
	}
	
	public String getScheduleStart(){
		return schedule_start;
	}
	
	public void setScheduleEnd(String schedule_end){
		this.schedule_end = schedule_end;
	}
	
	public String getScheduleEnd(){
		return schedule_end;
	}
	
}
