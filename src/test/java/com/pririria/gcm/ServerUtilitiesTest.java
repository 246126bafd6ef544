/*
 * Drives a full GCM round trip under Robolectric against the loopback server: registration, saving
 * and reporting the token, a second init that queues no new registration, an explicit token
 * resend, unregistering, and an incoming message. The deliver helper takes the service intent the
 * registrar queued and checks that it targets the app's GCMIntentService class. It then runs that
 * intent synchronously through HxGCMIntentService and drains the main looper so that toasts
 * appear. The steps must run in this order, because each one reads registrar state that the
 * previous one stored.
 */
package com.pririria.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.pririria.net.Loopback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** GCM registration, the token, unregistering and messages. */
@RunWith(RobolectricTestRunner.class)
public class ServerUtilitiesTest {

	/**
	 * Throws a NullPointerException when no service was started, so call it only after an action
	 * that queues a service intent.
	 */
	private static void deliver(Application app) {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(app.getPackageName() + ".GCMIntentService", intent.getComponent().getClassName());
		Robolectric.buildIntentService(HxGCMIntentService.class, intent).create().handleIntent();
		// Toasts posted during handleIntent stay queued on the paused main looper until it is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registersSavesTheTokenReportsAndUnregisters() throws Exception {
		Loopback.server();
		Application app = RuntimeEnvironment.getApplication();

		ServerUtilities.initGCM(app, "sender");
		deliver(app);
		String regId = GCMRegistrar.getRegistrationId(app);
		assertTrue(regId.startsWith("APA91"));
		assertEquals(regId, ServerUtilities.getToken(app));
		assertTrue(Loopback.awaitEvent(regId));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		assertTrue(ShadowToast.showedToast("From Demo Server: successfully added device!"));

		ServerUtilities.initGCM(app, "sender");
		// No started service means the second init found the stored id and queued no registration.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(regId, ServerUtilities.getToken(app));
		int reports = Loopback.server().getEvents().size();
		ServerUtilities.sendToken(app);
		// The report arrives asynchronously, so this polls up to 100 times at 50 ms, about five
		// seconds, until one event past the earlier count appears.
		for (int i = 0; i < 100 && Loopback.server().getEvents().size() == reports; i++)
			Thread.sleep(50);
		assertTrue(Loopback.server().getEvents().get(reports).contains(regId));

		GCMRegistrar.unregister(app);
		deliver(app);
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		assertTrue(ShadowToast.showedToast("From Demo Server: successfully removed device!"));

		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, HxGCMIntentService.class);
		Robolectric.buildIntentService(HxGCMIntentService.class, message).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("From GCM: you got message!", ShadowToast.getTextOfLatestToast());
	}
}
