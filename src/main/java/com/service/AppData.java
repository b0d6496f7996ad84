/*
 * Stores favorite schedule slots in one local SQLite table and returns them as ScheduleParser
 * objects. The constructor opens the database through the nested helper, which creates the table
 * on first use. It then compiles the insert statement once, and every insert reuses it. Each query
 * method runs one query, either copies the rows into a list or counts them, and then closes the
 * cursor. Once deactivate has run, the statement is closed and db is null, so the instance cannot
 * be used again.
 */
package com.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class AppData{
	//Database 
    private static final int 		      DATABASE_VERSION = 1;
    private static final String	        DATABASE_NAME = "data_cyrezo.db";
    private static final String	        TABLE_NAME = "sch_favorites" ;
    private static final String	        SCHEDULE_ID = "schedule_id";
    private static final String	        SCHEDULE_NAME = "schedule_name";
    private static final String	        SCHEDULE_DAY = "schedule_day";
    private static final String	        SCHEDULE_START = "schedule_start";
    private static final String	        SCHEDULE_END = "schedule_end";

    //Insert
    private static final String 	    INSERT = "insert into " + TABLE_NAME + "(schedule_id," +
    										"schedule_name" +
    										",schedule_day" +
    										",schedule_start" +
    										",schedule_end) values (?,?,?,?,?)";
     
    @SuppressWarnings("unused")
    private Context 			context;
    /**
     * Compiled once in the constructor and rebound on each insert. Bind indexes 1 to 5 must follow
     * the column order written in INSERT.
     */
    private SQLiteStatement 	insertStmt;
    private SQLiteDatabase 	    db;
    
    /**
     * SQLiteOpenHelper calls onCreate when the database file does not exist yet, and onUpgrade
     * when the stored version is lower than DATABASE_VERSION. Both happen inside
     * getWritableDatabase.
     */
    private static class OpenHelper extends SQLiteOpenHelper{
        OpenHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
     
        /**
         * id INTEGER PRIMARY KEY aliases the rowid, so SQLite assigns it. No column is unique, so
         * the same schedule_id, day and start can be stored twice unless callers check a count
         * first, as MyFavorites does. Day and times are kept as TEXT.
         */
        @Override
        public void onCreate(SQLiteDatabase db){
            //Create Table
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY, schedule_id TEXT" +
            															", schedule_name TEXT" +
            															", schedule_day TEXT"+
            															", schedule_start TEXT"+
            															", schedule_end TEXT)");
        }
     
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            Log.w("Example","Upgrading database, this will drop tables and recreate.");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
     
    /**
     * getWritableDatabase may create or upgrade the file on the calling thread. It must return
     * before compileStatement, because the statement is bound to that database.
     */
    public AppData(Context context) {
        this.context = context;
        OpenHelper openHelper = new OpenHelper(this.context);
        this.db = openHelper.getWritableDatabase();
        this.insertStmt = this.db.compileStatement(INSERT);
    }
     
    /**
     * bindString throws IllegalArgumentException for a null value, so all five arguments must be
     * non-null. The result is the new row id from executeInsert, or -1 if the insert fails.
     */
    public long insert(String schedule_id ,String schedule_name ,
    					String schedule_day, String schedule_start, String schedule_end){
        this.insertStmt.bindString(1, schedule_id);
        this.insertStmt.bindString(2, schedule_name);
        this.insertStmt.bindString(3, schedule_day);
        this.insertStmt.bindString(4, schedule_start);
        this.insertStmt.bindString(5, schedule_end);
        return this.insertStmt.executeInsert();
    }
    
    public void deleteAll(){
        this.db.delete(TABLE_NAME, null, null);
    }
     
    /**
     * Removes every row with this id, across all days and start times.
     */
    public void deleteDataItem(String sc_id) {
        db.delete(TABLE_NAME, SCHEDULE_ID + "=?" , new String[]{sc_id});
    }
    
    /**
     * Removes only rows matching all three values as exact text; a time of "20:30" does not match
     * a stored "20:30:00".
     */
    public void deleteDataItem(String sc_id, String day, String time) {
        db.delete(TABLE_NAME, SCHEDULE_ID + "=?" +" and "+ SCHEDULE_DAY + "=?" +" and "+ SCHEDULE_START + "=?" ,
        		new String[]{sc_id, day, time});
    }

    //Get All Data Item
    public ArrayList<ScheduleParser> selectAll() {
    	ArrayList<ScheduleParser> list = new ArrayList<ScheduleParser>();
        // schedule_id is TEXT, so the descending order compares characters: "9" comes before "10",
        // because '9' is greater than '1'.
        Cursor cursor = this.db.query(TABLE_NAME,new String[] { SCHEDULE_ID, SCHEDULE_NAME, SCHEDULE_DAY, SCHEDULE_START,
        														SCHEDULE_END },
        														null, null,null, null, SCHEDULE_ID+" desc");
        
        // moveToFirst returns false on an empty result, so the loop is skipped and an empty list
        // is returned. Column indexes 0 to 4 follow the projection order above.
        if (cursor.moveToFirst()) {
            do {
            	ScheduleParser item = new ScheduleParser();
            	item.setScheduleID(cursor.getString(0));
            	item.setScheduleName(cursor.getString(1));
            	item.setScheduleDay(cursor.getString(2));
            	item.setScheduleStart(cursor.getString(3));
            	item.setScheduleEnd(cursor.getString(4));
                list.add(item);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }
    
    //Get Data Item Id
    public ArrayList<ScheduleParser> getScheduleById(String id, String day) {
    	ArrayList<ScheduleParser> list = new ArrayList<ScheduleParser>();
        // Both filters are exact text matches. String.valueOf turns a null argument into the text
        // "null", which then only matches rows storing that word.
        Cursor cursor = this.db.query(TABLE_NAME,
                new String[] { SCHEDULE_ID, SCHEDULE_NAME, SCHEDULE_DAY, SCHEDULE_START, SCHEDULE_END
                }, SCHEDULE_ID+"=? and "+SCHEDULE_DAY+"=?", new String[] { String.valueOf(id), String.valueOf(day) },
                null, null, SCHEDULE_ID+" desc");
        
        if (cursor.moveToFirst()) {
            do {
            	ScheduleParser item = new ScheduleParser();
            	item.setScheduleID(cursor.getString(0));
            	item.setScheduleName(cursor.getString(1));
            	item.setScheduleDay(cursor.getString(2));
            	item.setScheduleStart(cursor.getString(3));
            	item.setScheduleEnd(cursor.getString(4));
                list.add(item);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }
    
    //Get Data Item Day
    public ArrayList<ScheduleParser> getScheduleByDay(String schedule_day) {
    	ArrayList<ScheduleParser> list = new ArrayList<ScheduleParser>();
        // Sorts start times as text, which is chronological only for zero-padded values:
        // "09:00:00" sorts before "10:00:00". ScheduleAlarmService takes the first future start
        // from this order.
        Cursor cursor = this.db.query(TABLE_NAME,
                new String[] { SCHEDULE_ID, SCHEDULE_NAME, SCHEDULE_DAY, SCHEDULE_START, SCHEDULE_END
                }, SCHEDULE_DAY+"=?", new String[] { String.valueOf(schedule_day) },
                null, null, SCHEDULE_START+" asc");
        
        if (cursor.moveToFirst()) {
            do {
            	ScheduleParser item = new ScheduleParser();
            	item.setScheduleID(cursor.getString(0));
            	item.setScheduleName(cursor.getString(1));
            	item.setScheduleDay(cursor.getString(2));
            	item.setScheduleStart(cursor.getString(3));
            	item.setScheduleEnd(cursor.getString(4));
                list.add(item);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }
     
    //Get Count Item All
    public int getCountItemTotal() {
        // Counts all rows by opening a cursor over them. The projection and the sort order do not
        // change the count.
        Cursor cursor = this.db.query(TABLE_NAME,
                new String[] { SCHEDULE_ID, SCHEDULE_NAME, SCHEDULE_DAY, SCHEDULE_START, SCHEDULE_END
                }, null, null,null, null, SCHEDULE_ID+" desc");
        int count = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }
    
    //Get Count Item ID
     public int getCountItem(String id) {
        // Counts rows with this id whatever their day or start. MyFavorites treats any count above
        // zero as already favorited.
        Cursor cursor = this.db.query(TABLE_NAME, new String[] { SCHEDULE_ID }
        , SCHEDULE_ID + "=?", new String[] { String.valueOf(id) }, null, null, "id asc");
         int count = cursor.getCount();
         if (cursor != null && !cursor.isClosed()) {
             cursor.close();
         }
         return count;
    }
     
     public int getCountItem(String id, String day, String time) {
         Cursor cursor = this.db.query(TABLE_NAME, new String[] { SCHEDULE_ID }
         , SCHEDULE_ID + "=?" +" and "+ SCHEDULE_DAY +"=?" +" and "+ SCHEDULE_START +"=?",
         new String[] { String.valueOf(id), String.valueOf(day), String.valueOf(time) }, null, null, "id asc");
          int count = cursor.getCount();
          if (cursor != null && !cursor.isClosed()) {
              cursor.close();
          }
          return count;
     }
    
     //Get Count Item Day
     public int getCountItemByDay(String schedule_day) {
         // Uses the same day filter as getScheduleByDay, so this count equals the size of the list
         // that method returns.
         Cursor cursor = this.db.query(TABLE_NAME,
                 new String[] { "id", SCHEDULE_ID, SCHEDULE_NAME, SCHEDULE_DAY, SCHEDULE_START, SCHEDULE_END
                 }, SCHEDULE_DAY+"=?", new String[] { String.valueOf(schedule_day) },
                 null, null, SCHEDULE_START+" asc");
         int count = cursor.getCount();
         if (cursor != null && !cursor.isClosed()) {
             cursor.close();
         }
         return count;
     }
     
     // DeActivate
     public void deactivate() {
        // The statement is closed before the database. Afterwards db is null and every other
        // method would throw NullPointerException, so a new AppData is needed to continue.
        this.insertStmt.close();
        if(this.db != null && this.db.isOpen())
            this.db.close();
        this.db = null;
    }  
    
}//End Class
