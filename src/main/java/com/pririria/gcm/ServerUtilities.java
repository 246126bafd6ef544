/*
 * Keeps this device's GCM registration id and reports it to the app's backend through analytics
 * events. initGCM is the entry point: it checks the device and manifest, then either asks GCM for
 * an id or reuses the stored one. A new id arrives later in HxGCMIntentService.onRegistered, which
 * calls saveToken and then registerDevice. The id is stored in the private preferences file
 * "hx_gcm", and GCMRegistrar's registered-on-server flag records whether it has been reported, so
 * initGCM does not report it twice.
 */
package com.pririria.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.pririria.analytics.AnalyticsTracker;

public final class ServerUtilities {

	private static final String ID_TOKEN = "t";
	private static final String PREF_NAME = "hx_gcm";

	/**
	 * commit() writes synchronously, so a getToken call right after this sees the new id.
	 */
	static void saveToken(Context context, String token) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString(ID_TOKEN, token).commit();
	}

    /**
     * Only null fails here; an empty sender id passes the check.
     */
    private static void requireConstant(Object value, String constantName) {
        if (value == null) {
            throw new NullPointerException(String.format(
                    "Please set the %1$s constant and recompile the app.",
                    constantName));
        }
    }
    
    /**
     * Here "registering on the server" means sending the id as the "rw_gcm_reg_id" analytics event
     * and uploading it. Setting the registered-on-server flag afterwards makes later initGCM calls
     * skip this step.
     */
    static boolean registerDevice(final Context context, final String regId) {
        Log.i("GCMDemo", "registering device (regId = " + regId + ")");

        AnalyticsTracker.getInstance().trackEvent(context, "rw_gcm_reg_id", regId);
        AnalyticsTracker.getInstance().upload(context);
        
        GCMRegistrar.setRegisteredOnServer(context, true);
        ToastHelper.showToast(
				context, 
				"From Demo Server: successfully added device!");
        return true;
    }
    
    /**
     * Reports an empty value under the same event name and clears the registered flag, so the next
     * initGCM reports the id again.
     */
    static void unregisterDevice(final Context context, final String regId) {
        Log.i("GCMDemo", "unregistering device (regId = " + regId + ")");

        AnalyticsTracker.getInstance().trackEvent(context, "rw_gcm_reg_id", "");
        AnalyticsTracker.getInstance().upload(context);
        
        GCMRegistrar.setRegisteredOnServer(context, false);
        ToastHelper.showToast(
				context, 
				"From Demo Server: successfully removed device!");
    }
    
	/**
	 * Returns "" when no id has been saved yet; sendToken relies on that.
	 */
	public static String getToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getString(ID_TOKEN, "");
	}
	
	public static void initGCM(Context context, String senderId) {
		// Make sure the device has the proper dependencies.
		requireConstant(senderId, "SENDER_ID");
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		final String regId = GCMRegistrar.getRegistrationId(context);
		// An empty id means GCM has no registration for this app. register() is asynchronous: the
		// id comes back through HxGCMIntentService.onRegistered, not here.
		if (regId.equals("")) {
		  // Automatically registers application on startup.
		  GCMRegistrar.register(context, senderId);
		} else {
		  // Device is already registered on GCM, check server.
		  saveToken(context, regId);

		  if (GCMRegistrar.isRegisteredOnServer(context)) {
	            // Skips registration.				
		  } else {
	          // Try to register again.
			  if (!registerDevice(context, regId)) {
			      GCMRegistrar.unregister(context);				  
			  }
		  }
		}		
	}
	
	public static void onDestroy(Context context) {
		GCMRegistrar.onDestroy(context);
	}

	/**
	 * Re-sends the stored id. It does nothing before the first saveToken.
	 */
	public static void sendToken(Context context) {
		String regId = getToken(context);
		if (!"".equals(regId)) {
	        AnalyticsTracker.getInstance().trackEvent(context, "rw_gcm_reg_id", regId);
	        AnalyticsTracker.getInstance().upload(context);
		}
	}
}
