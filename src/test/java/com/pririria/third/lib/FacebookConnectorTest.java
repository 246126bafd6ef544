package com.pririria.third.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.pririria.app.bikechallenger.database.RecordContent;
import com.pririria.net.Loopback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Sharing a ride: login, upload to the share host, the Graph post. */
@RunWith(RobolectricTestRunner.class)
public class FacebookConnectorTest {

	@Test
	public void logsInUploadsTheRideAndPosts() throws Exception {
		Loopback.server();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecordContent ride = new RecordContent();
		ride.setStart();
		ride.mileage = 1200;
		ride.addPoint(25.0330, 121.5654);
		ride.addPoint(25.0400, 121.5600);

		FacebookConnector connector = new FacebookConnector(activity);
		connector.postAchievement(ride);
		toasts(1);
		// The ride waits for the login and is shared once, after it.
		assertTrue(ShadowToast.showedToast("已經成功分享至您的Facebook囉"));
		assertTrue(connector.getFacebook().isSessionValid());
		assertEquals(connector.getFacebook().getAccessToken(), activity
				.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).getString("access_token", null));

		// A ride with no GPS point is uploaded without its sites and track.
		RecordContent still = new RecordContent();
		still.setStart();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(300));
		still.setStop();
		connector.postAchievement(still);
		toasts(2);
		assertEquals("已經成功分享至您的Facebook囉", ShadowToast.getTextOfLatestToast());

		// With the share host out of reach the upload fails and says so.
		Loopback.offline(() -> {
			connector.postAchievement(ride);
			toasts(3);
			return null;
		});
		assertEquals("Error!!", ShadowToast.getTextOfLatestToast());
	}

	private static void toasts(int count) throws InterruptedException {
		for (int i = 0; i < 250 && ShadowToast.shownToastCount() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(count, ShadowToast.shownToastCount());
	}
}
