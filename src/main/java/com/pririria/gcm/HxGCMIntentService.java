package com.pririria.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * IntentService responsible for handling GCM messages.
 */
public class HxGCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "HxGCMIntentService";

	/**
	 * The sender id is handed to GCMBaseIntentService, which uses it when this service registers
	 * with GCM.
	 */
	public HxGCMIntentService(String senderId) {
		super(senderId);
	}

	/**
	 * The system starts the service through this one; ServerUtilities.initGCM registers with the
	 * sender id.
	 */
	public HxGCMIntentService() {
		super();
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		ToastHelper.showToast(
				context, 
				String.format("From GCM: server deleted %1$d pending messages!", total)
			);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		ToastHelper.showToast(
				context,
				String.format("From GCM: error (%1$s).", errorId));
		
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		ToastHelper.showToast(
				context,
				"From GCM: you got message!");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		ToastHelper.showToast(
				context,
				String.format("From GCM: recoverable error (%1$s).", errorId));
		// The toast is shown on every recoverable error; whether to retry is left to the base
		// class.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.i(TAG, "Device registered: regId = " + regId);
		ToastHelper.showToast(
				context,
				"From GCM: device successfully registered!");
        // Getting a regId from GCM is not the whole registration: this also saves and reports the
        // id and marks the device as registered on the server.
        ServerUtilities.saveToken(context, regId);
        ServerUtilities.registerDevice(context, regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.i(TAG, "Device unregistered");
		ToastHelper.showToast(
				context,
				"From GCM: device successfully unregistered!");
        // Removal from the server only happens when the device was marked registered there, so an
        // unregister that follows a failed server registration does not remove it a second time.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
        	ServerUtilities.unregisterDevice(context, regId);
        } else {
            // This callback results from the call to unregister made on
            // ServerUtilities when the registration to the server failed.
            Log.i(TAG, "Ignoring unregister callback");
        }
	}

}
