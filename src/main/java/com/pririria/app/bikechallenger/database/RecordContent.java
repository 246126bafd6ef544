/*
 * Records one ride: start and stop timestamps, mileage, speed, calorie, a GPS path and the
 * GoalContent it is measured against. Elapsed time, average speed and goal progress are computed
 * on demand from these fields. Goal checks also record when each target was first met, and a
 * success result is latched in mIsSuccess so it stops changing. The record travels between
 * components as a Parcelable, with the path and goal flattened into strings and numbers.
 */
package com.pririria.app.bikechallenger.database;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;
import com.pririria.lib.format.Formater;
import com.pririria.lib.location.route.GpsPoint;
import com.pririria.lib.location.route.RouteRecorder;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordContent implements Parcelable {

	public final static int BOOLEAN_TRUE = 1;
	public final static int BOOLEAN_FALSE = 0;

	public long id = 0;
	/**
	 * Epoch milliseconds from setStart and setStop; -1 means not yet set.
	 */
	protected long tsStart = -1, tsStop = -1;
	/**
	 * While negative, getAverageSpeed computes speed from mileage and elapsed time instead of
	 * returning this value.
	 */
	protected double average_speed = -1;
	public double max_speed = 0;
	/**
	 * Elapsed seconds cached by setStop; -1 means compute from the timestamps. It is not parceled.
	 */
	protected long ride_time = -1;
	public double mileage = 0;
	public double calorie = 0;
	public boolean is_shared = false;
	protected GoalContent mGoalContent = new GoalContent();
	/**
	 * Null until a result is latched; once set, isSuccess returns it unchanged.
	 */
	private AtomicBoolean mIsSuccess = null;
	/**
	 * Seconds elapsed when the distance goal was first reached, set by isAchieveDistance; -1 until
	 * then.
	 */
	protected long achieveTime = -1;
	/**
	 * Metres ridden when the time goal was first reached, set by isAchieveTime; -1 until then.
	 */
	protected long achieveDistance = -1;

	public double speed = 0;
	public GpsPoint location = null;

	private ArrayList<GpsPoint> mPath = new ArrayList<GpsPoint>();
	protected boolean isSaveGoalinfo = false;
	
	public RecordContent() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so both must change together.
	 * setIsSuccess runs before isSaveGoalinfo is read, so a false flag leaves mIsSuccess null and
	 * success is recomputed later; elapsed time is rebuilt from tsStart and tsStop because
	 * ride_time is not parceled.
	 */
	public RecordContent(Parcel src) {
		id = src.readLong();
		tsStart = src.readLong();
		tsStop = src.readLong();
		max_speed = src.readDouble();
		mileage = src.readDouble();
		calorie = src.readDouble();
		is_shared = (src.readInt()==BOOLEAN_TRUE);
		setIsSuccess(src.readInt()==BOOLEAN_TRUE);
		mGoalContent = new GoalContent(src.readString(), src.readDouble(), src.readLong());
		achieveTime = src.readLong();
		achieveDistance = src.readLong();
		isSaveGoalinfo = (src.readInt()==BOOLEAN_TRUE);
		speed = src.readDouble();
		putPathString(src.readString());
	}

	public long getTsStart() {
		return tsStart;
	}
	
	public void setGoal(GoalContent goalContent) {
		mGoalContent = goalContent;
	}

	public GoalContent getGoal() {
		return mGoalContent;
	}
	
	public void setStart() {
		tsStart = System.currentTimeMillis();
	}

	/**
	 * tsStop is set first because getTotalRideTime needs it while ride_time is still -1;
	 * afterwards the cached value stops the clock from advancing.
	 */
	public void setStop() {
		tsStop = System.currentTimeMillis();
		ride_time = getTotalRideTime();
	}
	
	/**
	 * Keeps the "normal" mode name while taking explicit targets.
	 */
	public void setMode(long goal_time, long goal_distance) {
		mGoalContent = new GoalContent("normal", goal_distance, goal_time);
	}
	
	public void setMode(Context context, String mode) {
		mGoalContent = new GoalContent(context, mode);
	}
	
	public String getMode() {
		return mGoalContent.mode;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(tsStart);
		dest.writeLong(tsStop);
		dest.writeDouble(max_speed);
		dest.writeDouble(mileage);
		dest.writeDouble(calorie);
		dest.writeInt(is_shared?BOOLEAN_TRUE:BOOLEAN_FALSE);
		// isSuccess() may compute and latch the result and fill the achieve fields as a side
		// effect of writing.
		dest.writeInt(isSuccess()?BOOLEAN_TRUE:BOOLEAN_FALSE);
		dest.writeString(mGoalContent.mode);
		dest.writeDouble(mGoalContent.distance);
		dest.writeLong(mGoalContent.time);
		dest.writeLong(achieveTime);
		dest.writeLong(achieveDistance);
		dest.writeInt(isSaveGoalinfo?BOOLEAN_TRUE:BOOLEAN_FALSE);
		dest.writeDouble(speed);
		dest.writeString(getStringPath());
	}
	
	public static final Parcelable.Creator<RecordContent> CREATOR = new Parcelable.Creator<RecordContent>(){
		@Override
		public RecordContent createFromParcel(Parcel source) {
			return new RecordContent(source);
		}

		@Override
		public RecordContent[] newArray(int size) {
			return new RecordContent[size];
		}
	};
	
	public String getTime() {
		return getTime(true);
	}

	public String getTime(boolean outputSeconds) {
		String time = null;
		if (tsStart > 0) {
			time = Formater.getTime(tsStart, outputSeconds);
		}
		return time;
	}

	public String getDate() {
		String date = null;
		if (tsStart > 0) {
			date = Formater.getDate(tsStart, null);
		}
		return date;
	}

	/**
	 * Example: tsStart 1000 and tsStop 61000 give 60 seconds. Before setStop it counts up to the
	 * current time, and before setStart it returns 0.
	 */
	public long getTotalRideTime() {

		if (ride_time != -1) {
			return ride_time;
		}

		if (tsStart == -1) {
			return 0;
		}

		if (tsStop != -1) {
			return (tsStop - tsStart) / 1000;
		}

		return (System.currentTimeMillis() - tsStart) / 1000;
	}

	public double getAverageSpeed() {
		if (average_speed >= 0) {
			return average_speed;
		}

		if (getTotalRideTime() != 0) {
			// Gives km per hour: 15000 m over 3600 s gives 15.0.
			return (mileage / 1000) / ((double) getTotalRideTime() / 3600);
		}

		return 0;
	}

	public String getAverageSpeedString() {
		return String.format("%.1f", getAverageSpeed());
	}

	/**
	 * Formats achieveTime, the seconds at which the distance goal was first reached.
	 */
	public String getGoalTimeString() {
		return Formater.getTime(achieveTime);
	}

	public long getAchieveTime() {
		return achieveTime;
	}

	public long getAchieveDistance() {
		return achieveDistance;
	}

	public String getAchieveDistanceString(boolean isKm) {
		String distance = null;
		if (achieveDistance >= 0) {
			if (isKm) {
				distance = String.format("%.1f",
						(double) achieveDistance / 1000);
			} else {
				distance = String.format("%.1f",
						((double) achieveDistance / 1000) * 0.621);
			}
		} else {
			distance = "--";
		}
		return distance;
	}

	/**
	 * A fixed prefix string followed by mileage in km, so 7300 m ends in "7.3 km".
	 */
	public String getUbikeBestRecord() {
		String record = "30分";
		record += (" " + String.format("%.1f", mileage/1000));
		record += " km";
		return record;
	}

	/**
	 * A time goal of 0 or more counts as set, and the mileage at the first check that meets it is
	 * recorded once in achieveDistance.
	 */
	public boolean isAchieveTime(){
		boolean isAchieve = false;

		if (mGoalContent.time >= 0) {
			if (getTotalRideTime() >= mGoalContent.time) {
				isAchieve = true;
			}
			if(isAchieve && achieveDistance==-1) {
				achieveDistance = (long) mileage;
			}
		}

		return isAchieve;
	}

	
	/**
	 * Mirrors isAchieveTime and records the elapsed seconds once in achieveTime when the distance
	 * goal is first met.
	 */
	public boolean isAchieveDistance() {
		boolean isAchieve = false;

		if (mGoalContent.distance >= 0) {
			if (mileage >= mGoalContent.distance) {
				isAchieve = true;
			}

			if (isAchieve && achieveTime==-1) {
				achieveTime = getTotalRideTime();
			}

		}

		return isAchieve;
	}

	public synchronized boolean isDone() {
		// Both checks run before the other conditions so the achieve fields are updated even when
		// the saved state already decides the result.
		boolean timeResult = isAchieveTime();
		boolean distResult = isAchieveDistance();

		return isSaveGoalinfo || (mIsSuccess!=null && mIsSuccess.get())
				|| timeResult || distResult;
	}
	
	/**
	 * While nothing is done it returns false without latching. Once done, the goal decides using
	 * mileage truncated to whole metres. A true result goes through saveGoalinfo, which sets
	 * isSaveGoalinfo and re-enters this method; the reentrant lock allows this, and the inner call
	 * latches true. A false result is latched only if goal info was already saved, otherwise it is
	 * evaluated again on the next call.
	 */
	public synchronized boolean isSuccess() {
		boolean isSuccess;

		if(mIsSuccess != null) {
			isSuccess = mIsSuccess.get();
		} else {
			
			if(!isDone()) {
				return false;
			}
			
			long totalTime = getTotalRideTime();
			long totalDist = (long)mileage;

			isSuccess = mGoalContent.isSuccess(totalDist, totalTime);
			if(isSuccess) {
				saveGoalinfo();
			}

			setIsSuccess(isSuccess);
		}
		
		return isSuccess;
	}

	public void saveGoalinfo() {
		if(!isSaveGoalinfo) {
			isSaveGoalinfo = true;
			// Because isSaveGoalinfo is already true, the isSuccess call sees isDone hold and its
			// result, true or false, is latched.
			mIsSuccess = new AtomicBoolean(isSuccess());
		}
	}
	
	protected synchronized void setIsSuccess(boolean isSuccess) {
		// A true result is always stored; false is stored only after goal info has been saved.
		if(isSaveGoalinfo || isSuccess) {
			mIsSuccess = new AtomicBoolean(isSuccess);
		}
	}
	
	public String getRealtimeTime() {
		long time = getTotalRideTime();

		// Counts down while a time goal is set, not yet reached and not saved: goal 1800 s with
		// 600 s elapsed shows "-" followed by 1200 s formatted. Otherwise it shows elapsed time.
		if (!isSaveGoalinfo && mGoalContent.time>0) {
			if(time<mGoalContent.time) {
				return "-" + Formater.getTime(mGoalContent.time-time);
			}
		}

		return Formater.getTime(time);
	}

	public String getRealtimeDistance(boolean isKm) {
		String distance = null;

		// With no distance goal or the goal already reached, it shows the total. Otherwise it
		// shows the remainder with a leading minus, so a goal of 10000 m with mileage 2500 shows
		// "-7.5" in km.
		if (mGoalContent.distance <= 0 || mileage >= mGoalContent.distance) {
			if (isKm) {
				distance = String.format("%.1f", mileage / 1000);
			} else {
				distance = String.format("%.1f", (mileage / 1000) * 0.621);
			}
		} else {
			if (isKm) {
				distance = String.format("-%.1f",
						((mGoalContent.distance - mileage) / 1000));
			} else {
				distance = String.format("-%.1f",
						((mGoalContent.distance - mileage) / 1000) * 0.621);
			}
		}

		return distance;
	}

	public String getDateTime() {
		String dataTime = null;
		if (tsStart > 0) {
			dataTime = Formater.getDate(tsStart, null) + " "
					+ Formater.getTime(tsStart,true);
		}
		return dataTime;
	}

	public void addPoint(double latitude, double longitude) {
		synchronized (mPath) {
			// Stores microdegrees truncated to int, so a latitude of 25.033 becomes 25033000.
			mPath.add(new GpsPoint((int)(latitude*1e6),(int)(longitude*1e6)));
		}
	}

	public void addPoint(GpsPoint geoPoint) {
		synchronized (mPath) {
			mPath.add(geoPoint);
		}
	}

	public boolean removePoint(GeoPoint geoPoint) {
		synchronized (mPath) {
			// Returns whether an element equal to geoPoint was found and removed.
			return mPath.remove(geoPoint);
		}
	}

	/**
	 * Replaces the path with a copy of the list's elements; null just empties it.
	 */
	public void setPath(ArrayList<GpsPoint> geoList) {
		synchronized (mPath) {
			if (geoList != null) {
				mPath.clear();
				mPath.addAll(geoList);
			} else {
				mPath.clear();
			}
		}
	}

	public String getPathString() {
		synchronized (mPath) {
			String geoString = null;

			// Returns null for an empty path, while getStringPath always converts, even an empty
			// list.
			if (!mPath.isEmpty()) {
				geoString = RouteRecorder.convertGeoList(mPath).toString();
			}

			return geoString;
		}
	}

	/**
	 * Returns the internal list itself. The lock covers only the return, so the caller sees later
	 * additions and must lock on the list to iterate it safely.
	 */
	public ArrayList<GpsPoint> getPath() {
		synchronized (mPath) {
			return mPath;
		}
	}
	
	/**
	 * max_speed only grows, keeping the highest speed passed in.
	 */
	public void setSpeed(double speed) {
		this.speed = speed;
		if(speed > max_speed) {
			max_speed = speed;
		}
	}

	/**
	 * Replaces the whole path with the points parsed from the string written by getStringPath.
	 */
	public void putPathString(String path) {
		synchronized (mPath) {
			setPath(RouteRecorder.convertGeoList(path));
		}
	}

	public String getStringPath() {
		synchronized (mPath) {
			return RouteRecorder.convertGeoList(mPath).toString();
		}
	}

	void setCustomJson(String mode, String content) {
		try {
			double distance;
			long time;

			JSONObject json = new JSONObject(content);

			// Missing keys give -1, meaning no target. "d" is read as a long, so any fractional
			// distance is dropped.
			distance = json.optLong("d", -1);
			time = json.optLong("t", -1);
			
			mGoalContent=new GoalContent(mode, distance, time);

		} catch (JSONException e) {
			// Malformed JSON is only logged, and the previous goal stays in place.
			e.printStackTrace();
		}
	}

	/**
	 * Writes the same "d" and "t" keys that setCustomJson reads, with distance as a double.
	 */
	String getCustomJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("d", mGoalContent.distance);
			json.put("t", mGoalContent.time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
