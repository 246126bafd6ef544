package com.pririria.app.bikechallenger;

import com.pririria.gcm.HxGCMIntentService;

/** The GCM intent service a library caller hands in, under the name GCM looks for. */
public class GCMIntentService extends HxGCMIntentService {

	public GCMIntentService() {
		super("sender");
	}
}
