/*
 * Robolectric tests of MainActivity's home screen. They check the best times per mode and how
 * challenge rows unlock, and which rows start MainRecorderActivity with which mode number. They
 * also cover the custom dialog's checks and remembered targets, and the popup menu on the home and
 * recorder screens. Every test starts after Rides.pastFirstStart, and rides saved with Rides.save
 * show only once the home screen is rebuilt.
 */
package com.pririria.app.bikechallenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pririria.app.bikechallenger.database.PreferencesManager;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's records, modes, custom dialog and menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void user() {
		Rides.pastFirstStart();
	}

	private static MainActivity home() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling runs the work the activity posted during setup, so the views hold their final
		// state before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static String text(Window window, int id) {
		return ((TextView) window.findViewById(id)).getText().toString();
	}

	/** A finger's touch, which a disabled view does not turn into a click. */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// The touches are dispatched directly, so the view's enabled state decides whether a click
		// happens; performClick would call the listener anyway.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int modeStarted(MainActivity main) {
		Intent started = shadowOf(main).getNextStartedActivity();
		// When nothing was started the result is -1; otherwise the started activity must be the
		// recorder, and its mode extra is returned.
		if (started == null)
			return -1;
		assertEquals(MainRecorderActivity.class.getName(), started.getComponent().getClassName());
		return started.getIntExtra("mode", -1);
	}

	@Test
	public void bestsUnlockOneByOne() {
		MainActivity main = home();
		View row5 = main.findViewById(R.id.mode_5km);
		assertFalse(row5.isEnabled());
		// A locked row is disabled, its background dimmed to alpha 75 (within 1), its challenge
		// label hidden and its best time zeroed.
		assertEquals(75, row5.getBackground().getAlpha(), 1);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.text_challenge_5km).getVisibility());
		assertEquals("00:00:00", text(main.getWindow(), R.id.text_3km_best));

		// The third argument is in seconds: 500 shows as 00:08:20 below, and 1200 as 00:20:00.
		Rides.save("mode_3", 3100, 500);
		Rides.save("mode_5", 4000, 800);
		String normal = Rides.save("normal", 2000, 300).getDateTime();
		Rides.save("custom", 8000, 1200, 8000, -1);
		Rides.save("ubike", 6500, 1900, -1, 1800);
		main = home();
		row5 = main.findViewById(R.id.mode_5km);
		// The 3 km ride unlocks the 5 km row at full alpha. The 4000 m mode_5 ride leaves the 5 km
		// best at 00:00:00 and the 10 km row locked; the next test needs 5000 m to unlock 10 km.
		assertTrue(row5.isEnabled());
		assertEquals(255, row5.getBackground().getAlpha());
		assertEquals(View.VISIBLE, main.findViewById(R.id.text_challenge_5km).getVisibility());
		assertEquals("00:08:20", text(main.getWindow(), R.id.text_3km_best));
		assertEquals("00:00:00", text(main.getWindow(), R.id.text_5km_best));
		assertFalse(main.findViewById(R.id.mode_10km).isEnabled());
		assertEquals(75, main.findViewById(R.id.mode_10km).getBackground().getAlpha(), 1);
		// The U-Bike best takes its 30分 from the 1800, not from the 1900, and its 6.5 km from the
		// 6500 m.
		assertEquals(normal, text(main.getWindow(), R.id.text_normal));
		assertEquals("00:20:00 | 8.0 km", text(main.getWindow(), R.id.text_custom_best));
		assertEquals("30分 6.5 km", text(main.getWindow(), R.id.text_ubike_best));
	}

	@Test
	public void rowsStartTheirModesAndLockedRowsNothing() {
		MainActivity main = home();
		tap(main.findViewById(R.id.mode_general));
		// The general row starts mode 0 and the 3 km row mode 2; the locked 5 km row starts
		// nothing.
		assertEquals(0, modeStarted(main));
		tap(main.findViewById(R.id.mode_3km));
		assertEquals(2, modeStarted(main));
		tap(main.findViewById(R.id.mode_5km));
		assertEquals(-1, modeStarted(main));

		Rides.save("mode_3", 3000, 600);
		Rides.save("mode_5", 5000, 900);
		Rides.save("mode_10", 10000, 1800);
		main = home();
		// Full-distance 3, 5 and 10 km rides unlock the later rows, which start modes 3, 4 and 5,
		// as in HxConstants.
		tap(main.findViewById(R.id.mode_5km));
		assertEquals(3, modeStarted(main));
		tap(main.findViewById(R.id.mode_10km));
		assertEquals(4, modeStarted(main));
		tap(main.findViewById(R.id.mode_15km));
		assertEquals(5, modeStarted(main));
	}

	@Test
	public void customDialogStartsTheChallengeAndRemembersIt() {
		MainActivity main = home();
		main.findViewById(R.id.mode_custom).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.text_mileage)).setText("12.5");
		dialog.findViewById(R.id.button_setting_time).performClick();
		((TextView) dialog.findViewById(R.id.text_hour)).setText("1");
		((TextView) dialog.findViewById(R.id.text_min)).setText("30");
		// 12.5 km with the time toggled on at 1 h 30 min starts mode 1 with the text "12.5 km",
		// 12500 metres and 5400 seconds, and closes the dialog.
		dialog.findViewById(R.id.button_set).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(1, started.getIntExtra("mode", -1));
		assertEquals("12.5 km", started.getStringExtra("target_mileage"));
		assertEquals(12500L, started.getLongExtra("long_target_mileage", 0));
		assertEquals(5400L, started.getLongExtra("target_time", 0));
		assertFalse(dialog.isShowing());

		main.findViewById(R.id.mode_custom).performClick();
		dialog = ShadowDialog.getLatestDialog();
		// On reopening, the last targets are shown, with the hour padded to two digits.
		assertEquals(12.5, Double.parseDouble(text(dialog.getWindow(), R.id.text_mileage)), 0);
		assertEquals("01", text(dialog.getWindow(), R.id.text_hour));
		assertEquals("30", text(dialog.getWindow(), R.id.text_min));
		Locale.setDefault(Locale.GERMANY);  // a decimal comma
		// Even under a decimal-comma locale, each press steps the distance by one tenth and writes
		// it with a point.
		dialog.findViewById(R.id.button_mileage_add).performClick();
		assertEquals("12.6", text(dialog.getWindow(), R.id.text_mileage));
		dialog.findViewById(R.id.button_mileage_sub).performClick();
		dialog.findViewById(R.id.button_mileage_sub).performClick();
		assertEquals("12.4", text(dialog.getWindow(), R.id.text_mileage));

		((TextView) dialog.findViewById(R.id.text_hour)).setText("0");
		((TextView) dialog.findViewById(R.id.text_min)).setText("0");
		// A zero time with the time toggle on is refused: the toggle turns off and nothing starts.
		dialog.findViewById(R.id.button_set).performClick();
		assertFalse(((android.widget.ToggleButton) dialog.findViewById(R.id.button_setting_time)).isChecked());
		assertNull(shadowOf(main).getNextStartedActivity());

		((TextView) dialog.findViewById(R.id.text_mileage)).setText("");
		// An empty distance is refused with the setting_notify toast, the dialog stays open, and
		// the stored last distance is still 12500 from the first start.
		dialog.findViewById(R.id.button_set).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.setting_notify), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(dialog.isShowing());
		assertEquals(12500, PreferencesManager.getLastDistance(main));

		// Turning distance off and time on again makes a time-only challenge: hour 0 and 45
		// minutes give 2700 seconds.
		dialog.findViewById(R.id.button_setting_mileage).performClick();
		dialog.findViewById(R.id.button_setting_time).performClick();
		((TextView) dialog.findViewById(R.id.text_min)).setText("45");
		dialog.findViewById(R.id.button_set).performClick();
		started = shadowOf(main).getNextStartedActivity();
		assertEquals(1, started.getIntExtra("mode", -1));
		assertEquals(2700L, started.getLongExtra("target_time", 0));
	}

	@Test
	public void menuOpensTheSettings() {
		MainActivity main = home();
		main.findViewById(R.id.button_menu).performClick();
		// On the home screen the menu's home item starts nothing, while settings starts
		// SettingActivity and closes the menu.
		PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.button_home).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		menu.getContentView().findViewById(R.id.button_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(menu.isShowing());

		// From the recorder screen, which is not a MainActivity, the same home item does start
		// MainActivity.
		Rides.bikeService();
		MainRecorderActivity recorder = Robolectric.buildActivity(MainRecorderActivity.class).setup().get();
		recorder.findViewById(R.id.button_menu).performClick();
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button_home).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(recorder).getNextStartedActivity().getComponent().getClassName());
	}
}
