/*
 * Robolectric tests of MainActivity's first launch through a launcher intent. The first covers the
 * agreement dialog, the illustration screen and the two tutorial popups, then checks that a second
 * launch shows none of them. The second checks that OK without the tick stores no agreement, and
 * that Cancel closes the dialog and finishes the activity.
 */
package com.pririria.app.bikechallenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pririria.app.bikechallenger.database.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The first start of the launcher activity and its targets. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private static Intent launcher() {
		// An ACTION_MAIN intent in the LAUNCHER category, as a launcher sends it, aimed at
		// MainActivity.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(
				RuntimeEnvironment.getApplication(), MainActivity.class);
	}

	private static ActivityController<MainActivity> start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
		// Idling runs what MainActivity posted during setup, so its dialogs and popups exist
		// before the test looks for them.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void firstStartAgreementIllustrationTutorialThenNothing() {
		MainActivity main = start().get();
		// The scroll view is laid out, the 3 km row is on screen, and the four rows show targets
		// of 10, 15, 30 and 45 minutes.
		assertTrue(main.findViewById(R.id.ScrollView_main).getHeight() > 0);
		assertTrue(main.findViewById(R.id.mode_3km).getGlobalVisibleRect(new Rect()));
		assertEquals("00:10:00", ((TextView) main.findViewById(R.id.text_3km_target)).getText().toString());
		assertEquals("00:15:00", ((TextView) main.findViewById(R.id.text_5km_target)).getText().toString());
		assertEquals("00:30:00", ((TextView) main.findViewById(R.id.text_10km_target)).getText().toString());
		assertEquals("00:45:00", ((TextView) main.findViewById(R.id.text_15km_target)).getText().toString());

		AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(agreement.isShowing());
		((CheckBox) agreement.findViewById(R.id.CheckBox_Agree)).setChecked(true);
		// With the box ticked, OK stores the agreement and starts IllustrateActivity.
		agreement.findViewById(R.id.Button_Ok).performClick();
		assertTrue(PreferencesManager.getIsAgree(main));
		Intent illustrate = shadowOf(main).getNextStartedActivity();
		assertEquals(IllustrateActivity.class.getName(), illustrate.getComponent().getClassName());

		IllustrateActivity ill = Robolectric.buildActivity(IllustrateActivity.class, illustrate).setup().get();
		ill.findViewById(R.id.button_start).performClick();
		assertTrue(ill.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ill).getResultCode());
		// The illustration's RESULT_OK is handed back to MainActivity by hand with receiveResult,
		// after which the first tutorial popup shows.
		shadowOf(main).receiveResult(illustrate, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();

		PopupWindow first = latestPopup();
		assertTrue(first.isShowing());
		first.getContentView().findViewById(R.id.button_next).performClick();
		PopupWindow second = latestPopup();
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		second.getContentView().findViewById(R.id.button_isee).performClick();
		assertTrue(PreferencesManager.getMainTeach(main));

		MainActivity again = start().get();
		// On the second launch the latest dialog and popup are still the old ones and nothing is
		// started, so no first-start step repeats.
		assertEquals(agreement, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(second, latestPopup());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void untickedOkAsksAgainAndCancelCloses() {
		MainActivity main = start().get();
		// OK without the tick stores nothing, so the next launch asks again; Cancel there closes
		// the dialog and finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Button_Ok).performClick();
		assertFalse(PreferencesManager.getIsAgree(main));

		MainActivity next = start().get();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again.isShowing());
		again.findViewById(R.id.Button_Cancel).performClick();
		assertFalse(again.isShowing());
		assertTrue(next.isFinishing());
	}
}
