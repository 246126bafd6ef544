/*
 * Exercises FileCache on mounted Robolectric external storage. setAppPath points the singleton at
 * the app's folder under Android/data, which ensureCacheDir creates before any file use. Text,
 * including non-ASCII, and bytes round trip, while missing files read as an empty string or null.
 * Cleanup removes single files, expired or empty ones, or everything.
 */
package com.pririria.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Text and byte files in the app's cache folder on external storage. */
@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

	@Test
	public void filesRoundTripAndAreCleared() throws Exception {
		// The storage state is set before setAppPath so the cache sees external storage as
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileCache.setAppPath(RuntimeEnvironment.getApplication());
		FileCache cache = FileCache.getInstance();
		assertTrue(cache.ensureCacheDir(FileCache.appDataPath + "cache"));
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.pririria.app.bikechallenger/cache").isDirectory());

		assertTrue(cache.writeText("route.txt", "騎乘 3 km"));
		assertEquals("騎乘 3 km", cache.readText("route.txt"));
		assertTrue(cache.writeBytes("map.bin", new byte[] { 1, 2, 3 }));
		assertArrayEquals(new byte[] { 1, 2, 3 }, cache.readBytes("map.bin"));
		assertEquals("", cache.readText("missing.txt"));
		assertNull(cache.readBytes("missing.bin"));

		assertTrue(cache.hasFile("map.bin"));
		cache.removeCachedFile("map.bin");
		assertFalse(cache.hasFile("map.bin"));

		cache.writeText("empty.txt", "");
		cache.writeText("old.txt", "old");
		// The parent of the first listed file is the cache folder, which needs at least one file
		// to exist; old.txt is then back-dated one hour.
		new File(cache.listCacheFiles()[0].getParentFile(), "old.txt").setLastModified(System.currentTimeMillis() - 3600000);
		// With a one-minute limit, the hour-old file and the empty file go, while the fresh
		// route.txt stays.
		cache.clearExpired(60000);
		assertTrue(cache.hasFile("route.txt"));
		assertFalse(cache.hasFile("empty.txt"));
		assertFalse(cache.hasFile("old.txt"));

		cache.clearCache();
		assertEquals(0, cache.listCacheFiles().length);
		// One trailing slash is dropped.
		assertEquals("/mnt/sdcard/app", FileCache.stripTrailingSlash("/mnt/sdcard/app/"));
	}
}
