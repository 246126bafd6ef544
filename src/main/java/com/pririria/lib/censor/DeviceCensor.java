/*
 * Static helpers that ask Android services about the device: whether GPS and a network are
 * available, a device identifier, and whether text-to-speech data is installed. The GPS toggle and
 * the TTS check start activities for result, so the calling Activity gets the outcome in
 * onActivityResult under the requestCode it passed. The class keeps no state.
 */
package com.pririria.lib.censor;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

public class DeviceCensor {

	public static boolean isGPSEnabled(Context context) {		
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * Sends a broadcast to the system settings widget provider. When the send finishes, it checks
	 * GPS again; if GPS is still off, it opens the location settings screen with the caller's
	 * requestCode.
	 */
	public static void toggleGPS(final Activity activity, final int requestCode) {
	  Intent inte = new Intent();   
	  inte.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
	  inte.addCategory(android.content.Intent.CATEGORY_ALTERNATIVE);   
	  inte.setData(Uri.parse("custom:3"));   
	  try {   
	    PendingIntent pendingIntentgps = PendingIntent.getBroadcast(activity, 0, inte, 0);   
	    pendingIntentgps.send(0, new PendingIntent.OnFinished() {   
			@Override
			public void onSendFinished(PendingIntent pendingIntent, Intent intent, int resultCode, String resultData, Bundle resultExtras) {
				  boolean isGpsEnabled = isGPSEnabled(activity);
				  if (!isGpsEnabled) {
				      Intent settingsIntent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				      activity.startActivityForResult(settingsIntent, requestCode);            
				  }
			}
		}, null);   
	  } catch (PendingIntent.CanceledException e) {   
	    // A cancelled PendingIntent is only logged, so in that case the settings screen is not
	    // opened either.
	    e.printStackTrace();   
	  }
	}
	
	public static boolean isNetworkService(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networInfo = conManager.getActiveNetworkInfo();
        // A null result means there is no active network, so this returns false instead of
        // throwing.
        return networInfo != null && networInfo.isAvailable();
	}
	
	/**
	 * Tries three sources in order and stops at the first non-null one: SIM serial, then the
	 * telephony device id, then Settings.Secure.ANDROID_ID. It returns null only if all three are
	 * null.
	 */
	public static String getPhoneId(Context context) {
		String phoneID = null;
		
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		String str = tm.getSimSerialNumber();
		if (str != null) {
			phoneID = str;
		}
		
		if (phoneID == null) {
			str = tm.getDeviceId();
			if (str != null) {
				phoneID = str;
			}	
		}
		
		if (phoneID == null) {
			str = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);	
			if (str != null) {
				phoneID = str;
			}
		}
		
		return phoneID;
	}
	
	/**
	 * Sends ACTION_CHECK_TTS_DATA. The installed engine answers in onActivityResult with a result
	 * code that tells whether its voice data is present.
	 */
	public static void checkTTSEngine(Activity activity, int requestCode) {
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		activity.startActivityForResult(checkIntent, requestCode);
	}
}
