/*
 * Checks DeviceCensor's device queries against Robolectric shadows of the system services. GPS and
 * network state follow the shadowed LocationManager and ConnectivityManager. The phone id prefers
 * the SIM serial, then the device id, then ANDROID_ID. The TTS check and the GPS prompt start
 * activities for result with the caller's request codes. Each test changes shadow state between
 * calls, and the expected answers change with it.
 */
package com.pririria.lib.censor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The device checks. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCensorTest {

	/**
	 * JUnit makes a new instance for each test, so this reads the application Robolectric set up
	 * for the current test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void gpsAndNetworkFollowTheDevice() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(DeviceCensor.isGPSEnabled(app));
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(DeviceCensor.isGPSEnabled(app));

		assertTrue(DeviceCensor.isNetworkService(app));
		// The default shadow has an active network, hence the true above; clearing it to null must
		// make isNetworkService report false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(DeviceCensor.isNetworkService(app));
	}

	@Test
	public void phoneIdFallsBackFromSimToDeviceToAndroidId() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
		// With both telephony ids null, only the ANDROID_ID fallback remains; each later step sets
		// one higher-priority source and expects it to win.
		shadowOf(tm).setSimSerialNumber(null);
		shadowOf(tm).setDeviceId(null);
		assertEquals("android-id", DeviceCensor.getPhoneId(app));
		shadowOf(tm).setDeviceId("device-id");
		assertEquals("device-id", DeviceCensor.getPhoneId(app));
		shadowOf(tm).setSimSerialNumber("sim-serial");
		assertEquals("sim-serial", DeviceCensor.getPhoneId(app));
	}

	@Test
	public void ttsCheckAndGpsPromptStartTheirActivities() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DeviceCensor.checkTTSEngine(activity, 7);
		ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		assertEquals(7, check.requestCode);

		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With GPS off, toggleGPS is expected to have created a broadcast PendingIntent for the
		// settings widget intent below, and FLAG_NO_CREATE fetches that existing one instead of
		// making a new one.
		DeviceCensor.toggleGPS(activity, 8);
		// The settings widget's broadcast finishes with GPS still off.
		Intent widget = new Intent().setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider")
				.addCategory(Intent.CATEGORY_ALTERNATIVE).setData(Uri.parse("custom:3"));
		// This runs the on-finished callback attached when that broadcast was sent, with result
		// code 0.
		shadowOf(PendingIntent.getBroadcast(activity, 0, widget, PendingIntent.FLAG_NO_CREATE)).callLastOnFinished(widget, 0, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Because GPS is still off after the broadcast, the location settings screen opens next
		// for result, with the request code 8 that was passed in.
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		assertEquals(8, settings.requestCode);
	}
}
