/*
 * Exercises the record layer directly: RecordManager's table operations and per-mode bests,
 * GoalContent's success and done rules and display strings, RecordContent's live readouts and
 * parcelling, and PreferencesManager's defaults. ride() builds a finished record by starting it,
 * advancing the shadow system clock by the ride's seconds and stopping it, so ride times come out
 * exact. Its isDone() call comes before the record is returned, as it does in the recorder's
 * refresh.
 */
package com.pririria.app.bikechallenger.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/** Records, goals, bests, success rules, parcelling and the realtime strings. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private RecordContent ride(String mode, double metres, long seconds, double goalMetres, long goalSeconds) {
		RecordContent ride = new RecordContent();
		ride.setGoal(new GoalContent(context, mode, goalMetres, goalSeconds));
		ride.setStart();
		ride.mileage = metres;
		// setStart and setStop measure against this clock, so the total ride time equals seconds
		// exactly.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
		ride.setStop();
		ride.isDone();
		return ride;
	}

	@Test
	public void insertQueryUpdateDeleteAndReseed() {
		RecordManager db = new RecordManager(context);
		// A new database starts with no records.
		assertTrue(db.isRecordEmpty());
		long first = db.insertRecord(ride("normal", 1000, 100, -1, -1));
		long second = db.insertRecord(ride("mode_3", 3000, 500, -1, -1));
		assertFalse(db.isRecordEmpty());

		RecordContent read = db.queryRecord(second);
		assertEquals("mode_3", read.getMode());
		assertEquals(3000, read.mileage, 0);
		assertEquals(500, read.getTotalRideTime());
		// 3000 m in 500 s meets mode_3's 3000 m in 600 s goal.
		assertTrue(read.isSuccess());
		// An unknown id gives null.
		assertNull(db.queryRecord(99));

		// Passing false gives descending order by start time, then by id, so the later insert
		// comes first.
		List<RecordContent> newestFirst = db.queryRecord(false, RecordManager.FIELD_START_TS, RecordManager.FIELD_ID);
		assertEquals(second, newestFirst.get(0).id);
		assertEquals(first, newestFirst.get(1).id);

		read.mileage = 3500;
		read.is_shared = true;
		assertTrue(db.updateRecordItem(read));
		assertEquals(3500, db.queryRecord(second).mileage, 0);
		assertTrue(db.queryRecord(second).is_shared);
		read.id = 99;
		// Updating an id that is not stored reports false.
		assertFalse(db.updateRecordItem(read));

		assertTrue(db.deleteRecordItem(first));
		assertNull(db.queryRecord(first));
		// After the goal table is dropped, goal queries return the defaults again: index 0 is
		// time, index 1 is distance, and custom has none.
		assertTrue(db.deleteTable(RecordManager.TABLE_GOAL));
		assertEquals(600, db.queryGoalTime("mode_3")[0]);
		assertEquals(15000, db.queryGoalTime("mode_15")[1]);
		assertEquals(0, db.queryGoalTime("custom")[0]);
	}

	@Test
	public void bestRecordPerMode() {
		RecordManager db = new RecordManager(context);
		assertNull(db.queryBestRecord("mode_3"));
		db.insertRecord(ride("normal", 500, 100, -1, -1));
		long lastNormal = db.insertRecord(ride("normal", 400, 100, -1, -1));
		db.insertRecord(ride("mode_3", 3000, 500, -1, -1));
		long lastMode3 = db.insertRecord(ride("mode_3", 3000, 590, -1, -1));
		db.insertRecord(ride("mode_3", 2000, 700, -1, -1));
		// Under a time-only 1800 s goal both 1900 s rides succeed, while the 12000 m ride in 1000
		// s falls short of the time, so the 9000 m ride is the best.
		long longest = db.insertRecord(ride("ubike", 9000, 1900, -1, 1800));
		db.insertRecord(ride("ubike", 5000, 1900, -1, 1800));
		db.insertRecord(ride("ubike", 12000, 1000, -1, 1800));

		assertEquals(lastNormal, db.queryBestRecord("normal").id);
		assertEquals(lastMode3, db.queryBestRecord("mode_3").id);
		assertEquals(longest, db.queryBestRecord("ubike").id);
		// The 30 matches the 1800 s goal, not the 1900 s ridden.
		assertEquals("30分 9.0 km", db.queryBestRecord("ubike").getUbikeBestRecord());
	}

	@Test
	public void goalRules() {
		// With both distance and time set, success needs at least 10000 m within 3600 s, while
		// done needs only one of them reached.
		GoalContent both = new GoalContent("custom", 10000, 3600);
		assertTrue(both.isSuccess(10000, 3500));
		assertFalse(both.isSuccess(10000, 3700));
		assertFalse(both.isSuccess(9000, 3500));
		assertTrue(both.isDone(10000, 100));
		assertTrue(both.isDone(100, 3600));
		assertFalse(both.isDone(9999, 3599));

		GoalContent distance = new GoalContent("custom", 5000, -1);
		assertTrue(distance.isSuccess(5000, 99999));
		assertFalse(distance.isSuccess(4999, 10));
		// A time-only goal succeeds once 1800 s have been ridden, whatever the distance.
		GoalContent time = new GoalContent("ubike", -1, 1800);
		assertTrue(time.isSuccess(0, 1800));
		assertFalse(time.isSuccess(99999, 1799));
		// A goal with nothing set never succeeds and never finishes.
		assertFalse(new GoalContent().isSuccess(99999, 99999));
		assertFalse(new GoalContent().isDone(99999, 99999));

		assertEquals("01:00:00", both.getShowTime());
		assertEquals("--:--:--", distance.getShowTime());
		assertEquals("10.0", both.getShowDistance(true));
		// 10 km × 0.621 = 6.21 miles, shown as 6.2.
		assertEquals("6.2", both.getShowDistance(false));
		assertEquals("--", time.getShowDistance(true));
		assertEquals(600, new GoalContent(context, "mode_3").time);
		// Fixed modes keep their own goal, and the 1 m and 1 s passed in are ignored.
		assertEquals(3000, new GoalContent(context, "mode_3", 1, 1).distance, 0);
		RecordContent set = new RecordContent();
		// setMode takes time first, then distance.
		set.setMode(2400, 9000);
		assertEquals(9000, set.getGoal().distance, 0);
		assertEquals(2400, set.getGoal().time);
	}

	@Test
	public void realtimeStringsCountDownThenUp() {
		RecordContent ride = new RecordContent();
		ride.setGoal(new GoalContent(context, "custom", 20000, 1800));
		ride.setStart();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(600));
		ride.mileage = 5000;
		// 600 s in, with 5000 m of 20000 ridden: 15.0 km still to go, or 9.3 miles, and 1800 − 600
		// = 1200 s left.
		assertEquals("-15.0", ride.getRealtimeDistance(true));
		assertEquals("-9.3", ride.getRealtimeDistance(false));
		assertEquals("-00:20:00", ride.getRealtimeTime());
		assertFalse(ride.isDone());

		ShadowSystemClock.advanceBy(Duration.ofSeconds(1300));
		// At 1900 s and 21000 m the distance is passed, so the readouts count up; the ride is
		// done, but 1900 s is over the 1800 s limit, so it is not a success.
		ride.mileage = 21000;
		assertEquals("21.0", ride.getRealtimeDistance(true));
		assertEquals("00:31:40", ride.getRealtimeTime());
		assertTrue(ride.isDone());
		assertFalse(ride.isSuccess());
	}

	@Test
	public void parcelKeepsValuesAndSuccess() {
		RecordContent ride = ride("mode_3", 3100, 500, -1, -1);
		ride.addPoint(25.0330, 121.5654);
		ride.addPoint(25.0340, 121.5664);
		ride.setSpeed(20);
		Parcel parcel = Parcel.obtain();
		ride.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		RecordContent copy = RecordContent.CREATOR.createFromParcel(parcel);
		assertEquals("mode_3", copy.getMode());
		assertEquals(3100, copy.mileage, 0);
		assertEquals(500, copy.getTotalRideTime());
		assertEquals(20, copy.max_speed, 0);
		assertEquals(ride.getPath(), copy.getPath());
		assertTrue(copy.isSuccess());
		// The 500 s ridden shows as 00:08:20.
		assertEquals("00:08:20", copy.getGoalTimeString());
	}

	@Test
	public void preferencesDefaultsAndStored() {
		// Fresh preferences have voice and shake notices on, kilometres selected and no uid.
		assertTrue(PreferencesManager.getVoiceNotify(context));
		assertTrue(PreferencesManager.getShakeNotify(context));
		assertEquals(PreferencesManager.UNIT_KILLOMETER, PreferencesManager.getUnitSelection(context));
		assertNull(PreferencesManager.getUid(context));
		// saveLastSetting takes distance first, then time.
		PreferencesManager.saveLastSetting(context, 12500, 5400);
		PreferencesManager.saveAutoShare(context, true);
		PreferencesManager.saveUid(context, "u1");
		assertEquals(12500, PreferencesManager.getLastDistance(context));
		assertEquals(5400, PreferencesManager.getLastTime(context));
		assertTrue(PreferencesManager.getAutoShare(context));
		assertEquals("u1", PreferencesManager.getUid(context));
	}
}
