/*
 * Checks the settings screen reached through the home menu. Toggles must be written to preferences
 * and shown again when the screen reopens. The unit choice must carry into the home, custom-goal
 * and recorder screens. Backup and restore of the record table must work through their
 * confirmation dialogs and toasts. settings() builds a new MainActivity each time and follows the
 * popup's setting button, so every reopened screen reads from stored preferences and not from an
 * earlier activity.
 */
package com.pririria.app.bikechallenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pririria.app.bikechallenger.database.PreferencesManager;
import com.pririria.app.bikechallenger.database.RecordManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings as the menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void user() {
		// Every test starts from a user who has passed the first-start screens.
		Rides.pastFirstStart();
	}

	/** The settings as the home screen's menu opens them. */
	private static SettingActivity settings() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.button_menu).performClick();
		// The menu button opens a popup window, and the setting button is in that popup's content
		// view, not in the activity's layout.
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button_setting).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		// Lets the settings screen finish work it posted before its views are read.
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	private static int color(SettingActivity settings, int id) {
		return ((TextView) settings.findViewById(id)).getCurrentTextColor();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void switchesAreStoredAndShown() {
		SettingActivity settings = settings();
		int blue = Color.parseColor(settings.getString(R.color.light_blue));
		int gray = Color.parseColor(settings.getString(R.color.medial_gray));
		// With fresh preferences the distance voice toggle starts on, and its on label is blue.
		assertTrue(((ToggleButton) settings.findViewById(R.id.button_voice_notify_distance)).isChecked());
		assertEquals(blue, color(settings, R.id.text_voice_on));
		settings.findViewById(R.id.button_voice_notify_distance).performClick();
		settings.findViewById(R.id.button_voice_notify_shake).performClick();
		settings.findViewById(R.id.button_autoshare).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PreferencesManager.getVoiceNotify(settings));
		assertFalse(PreferencesManager.getShakeNotify(settings));
		// Auto-share is read straight from the shared preferences file, using PreferencesManager's
		// file name and key.
		assertTrue(settings.getSharedPreferences(PreferencesManager.NAME, Context.MODE_PRIVATE)
				.getBoolean(PreferencesManager.SETTING_AUTO_SHARE, false));

		// A new screen must restore every toggle and label colour from preferences: the chosen
		// side in blue and the other in gray.
		settings = settings();
		assertFalse(((ToggleButton) settings.findViewById(R.id.button_voice_notify_distance)).isChecked());
		assertEquals(gray, color(settings, R.id.text_voice_on));
		assertEquals(blue, color(settings, R.id.text_voice_off));
		assertFalse(((ToggleButton) settings.findViewById(R.id.button_voice_notify_shake)).isChecked());
		assertEquals(blue, color(settings, R.id.text_shake_voice_off));
		assertTrue(((ToggleButton) settings.findViewById(R.id.button_autoshare)).isChecked());
		assertEquals(blue, color(settings, R.id.text_autoshare_on));
	}

	private static void chooseUnit(SettingActivity settings, int item) {
		settings.findViewById(R.id.button_unit_switch).performClick();
		// Item 0 of the unit dialog is kilometres and item 1 is miles, as the assertions in the
		// test that uses it show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unitSwitchIsFollowedEverywhere() {
		SettingActivity settings = settings();
		chooseUnit(settings, 1);
		assertEquals(1, PreferencesManager.getUnitSelection(settings));
		assertEquals("Mile", text(settings, R.id.button_unit_switch));
		assertEquals("Speak every 1 mile", text(settings, R.id.text_voice_distance));

		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 3 km × 0.621 = 1.863, shown as 1.86 mile; 15 km gives 9.315, shown as 9.3.
		assertEquals("1.86 mile", text(home, R.id.text_mileage_3km));
		assertEquals("9.3 mile", text(home, R.id.text_mileage_15km));
		home.findViewById(R.id.mode_custom).performClick();
		Dialog custom = ShadowDialog.getLatestDialog();
		assertEquals("mile", ((TextView) custom.findViewById(R.id.text_mileage_unit)).getText().toString());
		((TextView) custom.findViewById(R.id.text_mileage)).setText("4");
		custom.findViewById(R.id.button_set).performClick();
		// Four miles leave the dialog as 6437 whole metres, about 1609.3 m per mile.
		assertEquals(6437L, shadowOf(home).getNextStartedActivity().getLongExtra("long_target_mileage", 0));
		home.findViewById(R.id.mode_custom).performClick();
		// Reopening the dialog converts the stored metres back and shows 4.0 miles.
		assertEquals(4.0, Double.parseDouble(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_mileage)).getText().toString()), 0);
		Rides.bikeService();
		// No mode extra is passed here; the unit labels still follow the stored preference.
		MainRecorderActivity recorder = Robolectric.buildActivity(MainRecorderActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("mile", text(recorder, R.id.text_mileage_unit));
		assertEquals("mph", text(recorder, R.id.text_speed_unit));

		// Switching back to kilometres changes the settings labels and the home screen's 3 km text
		// again.
		chooseUnit(settings, 0);
		assertEquals("Kilometer", text(settings, R.id.button_unit_switch));
		assertEquals("Speak every 1 km", text(settings, R.id.text_voice_distance));
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("3 km", text(home, R.id.text_mileage_3km));
	}

	private static void confirm(SettingActivity settings, int button, int which) {
		settings.findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backupThenRestoreBringsTheRecordsBack() {
		// A stored 3.1 km mode_3 ride of 500 s, which the home screen shows as 00:08:20.
		Rides.save("mode_3", 3100, 500);
		SettingActivity settings = settings();
		confirm(settings, R.id.button_backup, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Backup succeeded", ShadowToast.getTextOfLatestToast());

		// After the record table is emptied, the best-record query returns null.
		new RecordManager(settings).deleteTable("record");
		assertNull(new RecordManager(settings).queryBestRecord("mode_3"));
		// Declining the restore dialog leaves the table empty.
		confirm(settings, R.id.button_restore, AlertDialog.BUTTON_NEGATIVE);
		assertNull(new RecordManager(settings).queryBestRecord("mode_3"));
		confirm(settings, R.id.button_restore, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Restore succeeded", ShadowToast.getTextOfLatestToast());
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:08:20", text(home, R.id.text_3km_best));
	}

	@Test
	public void restoreWithoutBackupFailsAndKeepsTheRecords() {
		Rides.save("mode_3", 3100, 500);
		SettingActivity settings = settings();
		// No backup was made in this test, so restore reports failure and the saved record stays.
		confirm(settings, R.id.button_restore, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Restore failed", ShadowToast.getTextOfLatestToast());
		assertTrue(new RecordManager(settings).queryBestRecord("mode_3").isSuccess());
	}
}
