/*
 * Stores bicycle ride records and per-mode goals in a local SQLite database, and copies the
 * database file to and from a fixed folder on external storage. Constructing the helper opens the
 * database, which runs onCreate to build the record and goal tables on first open, then seeds four
 * goal rows when the goal table has none. Each instance method takes a writable handle into the
 * shared mDb field, runs one statement or query, turns rows into RecordContent objects through
 * getRecordContentFromCursor, and closes the handle before returning. Import and Export are static
 * and copy the raw database file without going through the helper.
 */
package com.pririria.app.bikechallenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecordManager extends SQLiteOpenHelper {

	/**
	 * Column names; mode, ride_distance and ride_time are used by both tables, and in the goal
	 * table the latter two hold the target distance and target time.
	 */
	public final static String FIELD_ID = "_id";
	public final static String FIELD_START_TS = "ts_start";
	public final static String FIELD_MODE = "mode";
	public final static String FIELD_STOP_TS = "ts_stop";
	public final static String FIELD_CALORIE = "calorie";
	public final static String FIELD_RIDE_DISTANCE = "ride_distance";
	public final static String FIELD_RIDE_TIME = "ride_time";
	public final static String FIELD_PATH = "path";
	public final static String FIELD_AVERAGE_SPEED = "average_speed";
	public final static String FIELD_MAX_SPEED = "max_speed";
	public final static String FIELD_GOAL_TIME = "goal_time";
	public final static String FIELD_GOAL_DIATANCE = "goal_distance";
	public final static String FIELD_SHARED="shared";
	public final static String FIELD_SUCCESS = "success";
	public final static String FIELD_CUSTOM_JSON = "custom_json";
	/**
	 * Booleans live in INTEGER columns; reads compare against BOOLEAN_TRUE, so any stored number
	 * other than 1 reads back as false.
	 */
	public static final int BOOLEAN_TRUE = 1;
	public static final int BOOLEAN_FALSE = 0;
	/**
	 * Values stored in the mode column; queryBestRecord picks its query from MODE_NORMAL and
	 * MODE_UBIKE, and initGoalContent seeds goals for the four distance modes.
	 */
	public final static String MODE_10KM = "mode_10";
	public final static String MODE_15KM = "mode_15";
	public final static String MODE_CUSTOM = "custom";
	public final static String MODE_NORMAL = "normal";
	public final static String MODE_3KM = "mode_3";
	public final static String MODE_5KM = "mode_5";
	public final static String MODE_UBIKE="ubike";
	
	private Context mContext;
	/**
	 * Reassigned from getWritableDatabase at the start of each operation and closed at its end;
	 * close() only closes it when it is still open.
	 */
	private SQLiteDatabase mDb = null;

	protected static final String TABLE_RECORD = "record";
	protected static final String TABLE_GOAL = "goal";
	protected static final String DATABASE_NAME = "BicycleRecord.db";
	/**
	 * Used by the single-argument constructor; onUpgrade has an empty body, so a higher version
	 * passed in runs no schema change.
	 */
	private static final int VERSION = 1;
	public RecordManager(Context context, String dbName, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The isGoalTimeEmpty check below calls getWritableDatabase, so the database file and both
		// tables are created while the constructor runs, and any open failure surfaces here.
		super(context, dbName, factory, version);
		mContext = context;
		// seed the default goals on first use
		if(isGoalTimeEmpty()){
			initGoalContent();
		}
	}
	
	public RecordManager(Context context){
		this(context, DATABASE_NAME, null, VERSION);
	}
	
	public RecordManager(Context context, int version){
		this(context, DATABASE_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {	
		// Record ids come from AUTOINCREMENT, so deleted ids are not handed out again until
		// deleteTable clears the sequence entry.
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append( "CREATE TABLE ")
				  .append( TABLE_RECORD ).append(" ( ")
				  .append( FIELD_ID ).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				  .append( FIELD_MODE).append(" TEXT, ")
				  .append( FIELD_START_TS ).append(" INTEGER, ")
				  .append( FIELD_STOP_TS ).append(" INTEGER, ")
				  .append( FIELD_RIDE_TIME ).append(" INTEGER, ")
				  .append( FIELD_RIDE_DISTANCE ).append(" REAL, ")
				  .append( FIELD_PATH ).append(" TEXT, ")
				  .append( FIELD_AVERAGE_SPEED ).append(" REAL, ")
				  .append( FIELD_MAX_SPEED ).append(" REAL, ")
				  .append( FIELD_GOAL_TIME ).append(" INTEGER, ")
				  .append( FIELD_GOAL_DIATANCE ).append(" INTEGER, ")
				  .append( FIELD_CALORIE ).append(" INTEGER, ")
				  .append( FIELD_SHARED ).append(" INTEGER, ")
				  .append( FIELD_SUCCESS ).append(" INTEGER, ")
				  .append( FIELD_CUSTOM_JSON ).append(" TEXT);");
		db.execSQL( sqlBuilder.toString() );
		
		sqlBuilder = new StringBuilder();
		// The goal table has no key; queryGoalTime reads only the first row matching a mode, so
		// one row per mode is expected.
		sqlBuilder.append("CREATE TABLE ")
		.append( TABLE_GOAL ).append(" ( ")
		.append( FIELD_MODE ).append(" TEXT, ")
		.append( FIELD_RIDE_DISTANCE ).append(" INTEGER, ")
		.append( FIELD_RIDE_TIME ).append(" INTEGER);");
		db.execSQL( sqlBuilder.toString() );
	}
	
	public boolean deleteTable(String table_name){
		boolean result = false;
		try{
			mDb = getWritableDatabase();
			// table_name is spliced into the SQL text as given, so callers pass TABLE_RECORD or
			// TABLE_GOAL.
			mDb.execSQL("delete from "+ table_name + ";");
			// reset the autoincrement counter of the table
			mDb.execSQL("DELETE FROM sqlite_sequence WHERE name='" +table_name+"'");
			// The goal table has no AUTOINCREMENT, so the sequence delete above changes nothing
			// for it; reseeding keeps queryGoalTime returning the default goals after a wipe.
			if(TABLE_GOAL.equals(table_name)){
				initGoalContent();
			}
			mDb.close();
			result = true;
		}catch(Exception e){
			mDb.close();
		}
		return result;
	}
	
	/**
	 * Returns true even when no row had this id, because the deleted-row count is ignored; false
	 * comes only from an exception.
	 */
	public synchronized boolean deleteRecordItem(long id) {
		boolean result = true;
		try {
			mDb = getWritableDatabase();
			mDb.delete(TABLE_RECORD, FIELD_ID + "=?", new String[]{String.valueOf(id)});
			mDb.close();
		} catch (Exception e) {
			mDb.close();
			result = false;
		} 

		return result;
	}
	
	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails; ride_time and success are
	 * taken from the derived getters rather than raw fields.
	 */
	public synchronized long insertRecord(RecordContent rc){
		ContentValues values = new ContentValues();
		values.put(FIELD_MODE, rc.getMode());
		values.put(FIELD_START_TS, rc.tsStart);
		values.put(FIELD_STOP_TS, rc.tsStop);
		values.put(FIELD_PATH, rc.getPathString());
		values.put(FIELD_AVERAGE_SPEED, rc.getAverageSpeed());
		values.put(FIELD_MAX_SPEED, rc.max_speed);
		values.put(FIELD_CALORIE, rc.calorie);
		values.put(FIELD_RIDE_DISTANCE, rc.mileage);
		values.put(FIELD_RIDE_TIME, rc.getTotalRideTime());
		values.put(FIELD_GOAL_TIME, rc.achieveTime);
		values.put(FIELD_GOAL_DIATANCE, rc.achieveDistance);
		values.put(FIELD_SHARED, rc.is_shared?BOOLEAN_TRUE:BOOLEAN_FALSE);
		values.put(FIELD_SUCCESS, rc.isSuccess() ? BOOLEAN_TRUE:BOOLEAN_FALSE);
		values.put(FIELD_CUSTOM_JSON, rc.getCustomJson());
		mDb = getWritableDatabase();
		long id = mDb.insert(TABLE_RECORD, null, values);
		mDb.close();
		return id;
	}
	
	/**
	 * Only distance, path, speeds, calorie and the shared flag are rewritten; mode, timestamps,
	 * ride time, goals and success keep their stored values. The row is matched by rc.id and true
	 * means at least one row changed.
	 */
	public synchronized boolean updateRecordItem(RecordContent rc) {
		ContentValues values = new ContentValues();
		values.put(FIELD_RIDE_DISTANCE, rc.mileage);
		values.put(FIELD_PATH, rc.getPathString());
		values.put(FIELD_AVERAGE_SPEED, rc.getAverageSpeed());
		values.put(FIELD_MAX_SPEED, rc.max_speed);
		values.put(FIELD_CALORIE, rc.calorie);
		values.put(FIELD_SHARED, rc.is_shared?BOOLEAN_TRUE:BOOLEAN_FALSE);
		mDb = getWritableDatabase();
		long count = mDb.update(TABLE_RECORD, values, FIELD_ID+"="+rc.id, null);
		mDb.close();
		return count>0;
	}

	
	/**
	 * Every listed column is sorted in the same direction; for example queryRecord(false,
	 * FIELD_START_TS, FIELD_ID) builds SELECT * FROM record ORDER BY ts_start DESC, _id DESC; and
	 * at least one column is needed to complete the ORDER BY clause.
	 */
	public List<RecordContent> queryRecord(boolean isAcs, String... ary) {
		List<RecordContent> list = new ArrayList<RecordContent>();
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT * FROM ").append(TABLE_RECORD)
				  .append(" ORDER BY ");
		for(int i=0; i<ary.length; i++){
			if(isAcs){
				sqlBuilder.append(ary[i]).append(" ").append("ASC");
			}else{
				sqlBuilder.append(ary[i]).append(" ").append("DESC");
			}
			if(i==ary.length -1){
				sqlBuilder.append(";");
			}else{
				sqlBuilder.append(", ");
			}
		}

		mDb = getWritableDatabase();
		Cursor cursor = mDb.rawQuery(sqlBuilder.toString(), null);
		RecordContent rc = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				rc = getRecordContentFromCursor(cursor);
				list.add(rc);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		mDb.close();

		return list;
	}
	
	/**
	 * Returns null when no record has this id.
	 */
	public RecordContent queryRecord(long id){
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT * FROM ").append(TABLE_RECORD)
				  .append(" where ").append(RecordManager.FIELD_ID).append("='")
				  .append(id).append("'");
		RecordContent rc = null;
		mDb = getWritableDatabase();
		Cursor mCursor = mDb.rawQuery(sqlBuilder.toString(), null);
		if (mCursor != null && mCursor.moveToFirst()) {
			rc = getRecordContentFromCursor(mCursor);		
		}
		if(mCursor!=null){
			mCursor.close();
		}
		mDb.close();
		return rc;
	}
	
	/**
	 * Columns are looked up by name, which works for both SELECT * and query() with a null
	 * projection. average_speed and ride_time are copied from the stored values, not recomputed,
	 * and the mode is handed to setCustomJson together with the JSON text.
	 */
	private RecordContent getRecordContentFromCursor(Cursor cursor) {
		RecordContent rc = new RecordContent();
		rc.id = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
		rc.tsStart = cursor.getLong(cursor.getColumnIndex(FIELD_START_TS));
		rc.tsStop = cursor.getLong(cursor.getColumnIndex(FIELD_STOP_TS));
		rc.putPathString(cursor.getString(cursor.getColumnIndex(FIELD_PATH)));
		rc.average_speed = cursor.getDouble(cursor.getColumnIndex(FIELD_AVERAGE_SPEED));
		rc.max_speed = cursor.getDouble(cursor.getColumnIndex(FIELD_MAX_SPEED));
		rc.calorie = cursor.getDouble(cursor.getColumnIndex(FIELD_CALORIE));
		rc.ride_time = cursor.getLong(cursor.getColumnIndex(FIELD_RIDE_TIME));
		rc.mileage = cursor.getDouble(cursor.getColumnIndex(FIELD_RIDE_DISTANCE));
		rc.achieveTime = cursor.getLong(cursor.getColumnIndex(FIELD_GOAL_TIME));
		rc.achieveDistance = cursor.getLong(cursor.getColumnIndex(FIELD_GOAL_DIATANCE));
		rc.is_shared = cursor.getInt(cursor.getColumnIndex(FIELD_SHARED)) == BOOLEAN_TRUE;
		rc.setIsSuccess(cursor.getInt(cursor.getColumnIndex(FIELD_SUCCESS)) == BOOLEAN_TRUE);		
		rc.setCustomJson(cursor.getString(cursor.getColumnIndex(FIELD_MODE)), cursor.getString(cursor.getColumnIndex(FIELD_CUSTOM_JSON)));
		// Marked for every row loaded from the table.
		rc.isSaveGoalinfo = true;
		return rc;
	}
	
	/**
	 * Any row at all makes the table non-empty; the cursor and handle are closed on both branches.
	 */
	public boolean isRecordEmpty(){ 
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT * FROM ").append(TABLE_RECORD);
		mDb = getWritableDatabase();
		Cursor mCursor = mDb.rawQuery(sqlBuilder.toString(), null);
		boolean result;
		if(mCursor!=null && mCursor.getCount()>0){
			result = false;
			mCursor.close();
			mDb.close();
		}else{
			result = true;
			if (mCursor != null)
				mCursor.close();
			mDb.close();
		}
		
		return result;
	}
	
	/**
	 * Overwrites the app database file with the copy under external storage at /pririria/record/. The
	 * parent directory is created first so the output stream can create the file on a fresh
	 * install. The source is opened before the target, so a missing backup leaves the current
	 * database untouched and returns false.
	 */
	public static boolean Import(Context context){
		boolean result = true;
		context.getDatabasePath(DATABASE_NAME).getParentFile().mkdirs();
		File dbFile = context.getDatabasePath(DATABASE_NAME);
		String path = Environment.getExternalStorageDirectory().getPath()+"/pririria/record/"+DATABASE_NAME;
		FileInputStream ins = null;
	    FileOutputStream outs = null;
		if (dbFile != null){
			try{
				int length = -1;
			    byte[] buff = new byte[1024]; 
			    // The source opens before the target, so the existing database is only truncated
			    // once a backup is found.
			    ins = new FileInputStream(path);
			    outs = new FileOutputStream(dbFile);
			    // Copies in 1024-byte chunks until read returns -1 at end of file.
			    while((length=ins.read(buff)) != -1){
			      outs.write(buff, 0, length);
			    }
			}catch(FileNotFoundException e){
				result = false;
			}catch(IOException e){
				result = false;
			}finally{
				if(outs!=null){
					try {
						outs.flush();
						outs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(ins!=null){
					try {
						ins.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Copies the app database file to /pririria/record/ under external storage, overwriting an
	 * earlier export, and returns false on any open, read or write error.
	 */
	public static boolean Export(Context context){
		boolean result = true;
		File dbFile = context.getDatabasePath(DATABASE_NAME);
		File subPath = new File(Environment.getExternalStorageDirectory().getPath() + "/pririria/record/");
		if (!subPath.isDirectory()) {
            // The mkdirs result is not checked; if the folder cannot be made, opening the target
            // throws FileNotFoundException and the method returns false.
            subPath.mkdirs();
		}
		FileInputStream ins = null;
		FileOutputStream outs = null;
		if (dbFile != null){
			try{
				int length = -1;
			    byte[] buff = new byte[1024]; 
			    ins =new FileInputStream(dbFile); 
			    outs = new FileOutputStream(subPath + "/" + DATABASE_NAME);
			    while((length=ins.read(buff)) != -1){
			      outs.write(buff, 0, length);
			    }
			}catch(FileNotFoundException e){
				result = false;
			}catch(IOException e){
				result = false;
			}finally{
				if(outs!=null){
					try {
						outs.flush();
						outs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(ins!=null){
					try {
						ins.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * super.close() runs whether or not closing mDb throws.
	 */
	@Override
	public synchronized void close() {

		try {
			if ((mDb != null) && (mDb.isOpen())) {
				mDb.close();
			}
		} catch (Exception e) {
			super.close();
		}

		super.close();
	}
	
	// default goals: time in seconds, distance in meters
	private void initGoalContent(){
		// For example the 3 km goal is 10*60 = 600 seconds for 3000 meters, and each later mode
		// scales both values.
		insertGoalItem(MODE_3KM, 10*60, 3000);
		insertGoalItem(MODE_5KM, 15*60, 5000);
		insertGoalItem(MODE_10KM, 30*60, 10000);
		insertGoalItem(MODE_15KM, 45*60, 15000);
	}
	
	/**
	 * Returns the goal row id, or -1 from insert on failure; opens and closes its own handle per
	 * row.
	 */
	private long insertGoalItem(String mode,long goal_time, long goal_distance){
		long id = 0;
		ContentValues values = new ContentValues();
		values.put(FIELD_MODE, mode);
		values.put(FIELD_RIDE_TIME, goal_time);
		values.put(FIELD_RIDE_DISTANCE, goal_distance);
		mDb = getWritableDatabase();
		id = mDb.insert(TABLE_GOAL, null, values);
		mDb.close();
		return id;
	}
	
	/**
	 * Normal mode returns the most recent ride by start time whatever its outcome; ubike returns
	 * the successful ride with the largest distance; any other mode returns the most recent
	 * successful ride. The limit of one row means null when nothing matches.
	 */
	public RecordContent queryBestRecord(String mode){
		RecordContent rc = null;
		mDb = getWritableDatabase();
		Cursor mCursor = null;
		if(MODE_NORMAL.equals(mode)){
			mCursor = mDb.query(TABLE_RECORD, null, FIELD_MODE+"=?", new String[]{mode}, null,null,FIELD_START_TS+" DESC", "1");
		}else if(MODE_UBIKE.equals(mode)){
			mCursor = mDb.query(TABLE_RECORD, null, FIELD_MODE+"=? AND "+FIELD_SUCCESS+"=1", new String[]{mode}, null,null,FIELD_RIDE_DISTANCE+" DESC", "1");
		}else {
			mCursor = mDb.query(TABLE_RECORD, null, FIELD_MODE+"=? AND "+FIELD_SUCCESS+"=1", new String[]{mode}, null,null,FIELD_START_TS+" DESC", "1");
		}
		
		if(mCursor!=null && mCursor.moveToFirst()){
			rc = getRecordContentFromCursor(mCursor);
		}
		
		if(mCursor!=null){
			mCursor.close();
		}
		mDb.close();
		return rc;
	}
	
	/**
	 * Returns {goal time, goal distance}; when no row matches the mode both stay 0, and
	 * String.valueOf turns a null mode into the text null.
	 */
	public long[] queryGoalTime(String mode){
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT * FROM ").append(TABLE_GOAL)
				  .append(" where ").append(RecordManager.FIELD_MODE).append("=?");
		long[] data = new long[2];
		mDb = getWritableDatabase();
		Cursor mCursor = mDb.rawQuery(sqlBuilder.toString(), new String[]{String.valueOf(mode)});
		if (mCursor != null && mCursor.moveToFirst()) {
			data[0] = mCursor.getLong(mCursor.getColumnIndex(FIELD_RIDE_TIME));
			data[1] = mCursor.getLong(mCursor.getColumnIndex(FIELD_RIDE_DISTANCE));
		}
		if(mCursor!=null){
			mCursor.close();
		}
		mDb.close();
		return data;
	}
	
	/**
	 * Called from the constructor to decide whether to seed the default goals, so it is the first
	 * database access of every instance.
	 */
	public boolean isGoalTimeEmpty(){ 
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT * FROM ").append(TABLE_GOAL);
		mDb = getWritableDatabase();
		Cursor mCursor = mDb.rawQuery(sqlBuilder.toString(), null);
		boolean result;
		if(mCursor!=null && mCursor.getCount()>0){
			result = false;
			mCursor.close();
			mDb.close();
		}else{
			result = true;
			if (mCursor != null)
				mCursor.close();
			mDb.close();
		}
		return result;
	}	

}
