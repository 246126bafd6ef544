/*
 * Keeps one shared cache directory on external storage. clearExpired, clearCache and
 * removeCachedFile first check that storage is mounted, then call ensureCacheDir, which points the
 * shared cacheDir field at the "cache" folder under appDataPath. The read, write, has and delete
 * methods resolve names against whatever cacheDir was last set. One of those three methods, or
 * ensureCacheDir, must therefore run first. setAppPath swaps the default path for one built from
 * the running package's name.
 */
package com.pririria.net;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

class FileCache {
	private File cacheDir;
	/**
	 * Path relative to the external storage root, kept with a trailing slash; setAppPath
	 * overwrites this default.
	 */
	static String appDataPath = "/Android/data/com.pririria.app.minecard/";
	private static FileCache instance;

	private FileCache() {
	}

	/**
	 * Creates the instance on the first call; every later call returns that same object and its
	 * cacheDir.
	 */
	public static FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache();
		}
		return instance;
	}

	/**
	 * Removes one trailing slash, so "/Android/data/x/" becomes "/Android/data/x" and "a//"
	 * becomes "a/". A lone "/" stays as it is, because its last slash is at index 0.
	 */
	public static String stripTrailingSlash(String s) {
		int index;
		if ((index = s.lastIndexOf("/")) != 0 && index == s.length() - 1) {
			s = s.substring(0, index);
		}
		return s;
	}

	public static void setAppPath(Context context) {
		// A package named "com.example" gives "/Android/data/com.example/".
		appDataPath = String.format("/Android/data/%s/", context.getPackageName());
	}

	/**
	 * Deletes each cache entry older than time milliseconds, and each empty one; a time of
	 * 86400000 removes files untouched for more than a day.
	 */
	public void clearExpired(long time) {
		// Does nothing when storage is not mounted or the directory cannot be made; on success,
		// this call also sets cacheDir for the loop.
		if (!isExternalStorageMounted() || !ensureCacheDir(stripTrailingSlash(appDataPath) + "/cache")) {
			return;
		}
		long now = new Date().getTime();
		for (File f : listCacheFiles()) {
			long lastModified = f.lastModified();
			long size = f.length();
			// A zero length counts as stale whatever its age.
			if ((now - lastModified) > time || size <= 0) {
				f.delete();
			}
		}
	}

	/**
	 * Overwrites the named file in cacheDir with the text encoded in the platform default charset.
	 * Returns true only when write, flush and close all succeed.
	 */
	public boolean writeText(String name, String content) {
		boolean status = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(cacheDir, name));
			fos.write(content.getBytes());
			fos.flush();
			fos.close();
			status = true;
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// Closes the stream on the error path; on the success path it is already closed, and
			// closing again has no effect.
			close(fos);
		}
		return status;
	}

	/**
	 * Works like writeText, but stores the bytes as given with no encoding step.
	 */
	public boolean writeBytes(String name, byte[] buf) {
		boolean status = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(cacheDir, name));
			fos.write(buf);
			fos.flush();
			fos.close();
			status = true;
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			close(fos);
		}
		return status;
	}

	/** Closes a stream left open by an error; a null stream or a failed close is ignored. */
	private static void close(Closeable stream) {
		try {
			if (stream != null)
				stream.close();
		}
		catch (IOException e) {
		}
	}

	/**
	 * True only in the read-write MEDIA_MOUNTED state; read-only or removed storage gives false.
	 */
	public boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns File.delete's result, so a missing file gives false.
	 */
	public boolean deleteFile(String name) {
		boolean status = false;
		try {
			status = new File(cacheDir, name).delete();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * The path is joined to the storage root by plain string concatenation, so it must start with
	 * "/". cacheDir is replaced even when the directory cannot be created.
	 */
	public boolean ensureCacheDir(String path) {
		boolean status = false;
		try {
			cacheDir = new File(Environment.getExternalStorageDirectory() + path);

			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
				// Success is judged by whether the folder exists afterwards, not by what mkdirs
				// returned.
				status = cacheDir.exists();
			}
			else {
				status = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Lists the directory chosen by the most recent ensureCacheDir call.
	 */
	public File[] listCacheFiles() {
		return cacheDir.listFiles();
	}

	/**
	 * Removes every entry, but File.delete leaves non-empty subdirectories in place.
	 */
	public void clearCache() {
		if (isExternalStorageMounted() && ensureCacheDir(stripTrailingSlash(appDataPath) + "/cache")) {
			File[] files = listCacheFiles();
			for (File f : files) {
				f.delete();
			}
		}
	}

	public boolean hasFile(String name) {
		boolean status = false;
		try {
			status = new File(cacheDir, name).exists();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	public String readText(String name) {
		// A missing or unreadable file yields "", not null.
		String s = "";
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(cacheDir, name));
			byte[] buf = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int count;
			// Copies in 1024-byte chunks until read returns -1.
			while ((count = fis.read(buf)) != -1) {
				baos.write(buf, 0, count);
			}
			fis.close();
			baos.close();
			s = new String(baos.toByteArray());
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			close(fis);
		}
		return s;
	}

	/**
	 * Returns null when the file is missing or a read fails, so an empty file (zero-length array)
	 * stays distinct from a failure.
	 */
	public byte[] readBytes(String name) {
		byte[] b = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(cacheDir, name));
			byte[] buf = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int count;
			while ((count = fis.read(buf)) != -1) {
				baos.write(buf, 0, count);
			}
			fis.close();
			baos.close();
			b = baos.toByteArray();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			close(fis);
		}
		return b;
	}

	/**
	 * Touches the file only when storage is mounted and the cache directory is ready.
	 */
	public void removeCachedFile(String name) {
		if (isExternalStorageMounted() && ensureCacheDir(stripTrailingSlash(appDataPath) + "/cache")) {
			if (hasFile(name)) {
				deleteFile(name);
			}
		}
	}
}
