/*
 * Holds a ride goal as a mode name plus a target distance and time, where a value not above 0
 * means that part of the goal is unset. The "normal" mode has no targets, and other modes either
 * take explicit values or load them from RecordManager.queryGoalTime. RecordContent passes its
 * mileage and elapsed seconds into isSuccess and isDone to judge progress against these targets.
 */
package com.pririria.app.bikechallenger.database;

import android.content.Context;

import com.pririria.lib.format.Formater;

public class GoalContent {

	public final long time;
	public final double distance;
	public final String mode;

	public GoalContent() {
		this.mode = "normal";
		this.time = -1;
		this.distance = -1;
	}


	public GoalContent(String mode, double distance, long time) {
		this.mode = mode;
		this.distance = distance;
		this.time = time;
	}

	public GoalContent(Context context, String mode) {
		this.mode = mode;

		if ("normal".equals(mode)) {
			this.time = -1;
			this.distance = -1;
		} else {
			// The query result is read as goal[0] for time and goal[1] for distance.
			RecordManager db = new RecordManager(context);
			long[] goal = db.queryGoalTime(mode);

			this.time = goal[0];
			this.distance = goal[1];
		}
	}

	public GoalContent(Context context, String mode, double customDis, long customTime) {
		// These two modes skip the database and keep the caller's values as given, even when they
		// are -1.
		if ("custom".equals(mode) || "ubike".equals(mode)) {
			this.mode = mode;
			this.distance = customDis;
			this.time = customTime;
			return;
		}

		this.mode = mode;

		if ("normal".equals(mode)) {
			this.time = -1;
			this.distance = -1;
		} else {
			RecordManager db = new RecordManager(context);
			long[] goal = db.queryGoalTime(mode);

			this.time = goal[0];
			this.distance = goal[1];
		}
	}
	
	public boolean isSuccess(double distance, double time) {
		boolean isDis = this.distance > 0;
		boolean isTime = this.time > 0;

		// With both targets set, success needs the distance reached and the time not exceeded: for
		// a goal of 10000 m in 3600 s, a ride of 12000 m in 3000 s succeeds and 12000 m in 4000 s
		// fails. With one target, reaching it is enough.
		if (isDis && isTime) {
			return !((isDis && distance < this.distance) || (isTime && time > this.time));
		} else if (isDis && distance >= this.distance) {
			return true;
		} else if (isTime && time >= this.time) {
			return true;
		}

		return false;
	}
	
	/**
	 * True as soon as any set target is reached, without the time limit that isSuccess applies
	 * when both are set.
	 */
	public boolean isDone(double distance, double time) {
		if ((this.distance > 0 && distance >= this.distance) || 
			(this.time > 0 && time >= this.time)) {
			return true;
		}
		return false;
	}
	
	public String getShowTime() {
		String time = null;
		if (this.time > 0) {
			time = Formater.getTime(this.time);
		} else {
			time = "--:--:--";
		}
		return time;
	}
	
	public String getShowDistance(boolean isKm) {
		String distance = null;
		if (this.distance > 0) {
			if (isKm) {
				// Distance is in metres, so 15000 shows "15.0" in km and "9.3" in miles through
				// the 0.621 factor.
				distance = String.format("%.1f", this.distance/1000);
			} else {
				distance = String.format("%.1f", this.distance/1000*0.621);
			}
		} else {
			distance = "--";
		}
		
		return distance;
	}

}
