/*
 * Static accessors that read and write the app's settings in the private SharedPreferences file
 * "Bicycle", one getter and one setter per stored value. Each getter opens the file from the given
 * Context and returns a fixed default when the key is absent. Each setter writes through an Editor
 * and commit, which writes synchronously on the calling thread and whose result is ignored. No
 * state is held between calls, so any Context of the app sees the same values.
 */
package com.pririria.app.bikechallenger.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferencesManager {
	
	/**
	 * The file name is shared by every accessor; changing it leaves all previously stored values
	 * behind in the old file.
	 */
	public static final String NAME = "Bicycle";
	/**
	 * These key strings are what is stored on disk, so changing one makes values saved under the
	 * old key unreadable.
	 */
	public static final String CUSTOM_LAST_TIME = "last_time";
	public static final String CUSTOM_LAST_DISTANCE = "last_distance";
	public static final String IS_MEDAL_TEACH = "medal_teach";
	public static final String IS_MAIN_TEACH = "main_teach";
	public static final String IS_ILLUSTRATE = "illustrate";
	public static final String SETTING_UNIT = "unit";
	public static final String SETTING_AUTO_SHARE = "auto_share";
	public static final String SETTING_SHAKE_VOICE_NOTIFY = "shake_notify";
	public static final String SETTING_VOICE_NOTIFY = "voice_notify";
	public static final String PID = "pid";
	public static final String IS_AGREE = "agree";
	public static final String UBIKE_IS_TEACH = "uBikeIsTeach";
	public static final String UBIKE_MAP_IS_TEACH = "uBikeMapIsTeach";
	
	/**
	 * Values stored under SETTING_UNIT; kilometres is what getUnitSelection returns when nothing
	 * has been saved.
	 */
	public static final int UNIT_KILLOMETER = 0;
	public static final int UNIT_MILE = 1;

	
	
	/**
	 * Returns 0 until saveLastSetting has stored a time.
	 */
	public static long getLastTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return settings.getLong(CUSTOM_LAST_TIME, 0);
	}
	
	
	/**
	 * Returns 0 until saveLastSetting has stored a distance.
	 */
	public static long getLastDistance(Context context) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return settings.getLong(CUSTOM_LAST_DISTANCE, 0);
	}
	
	
	/**
	 * Writes distance and time in two separate edits, each committed on its own, distance first.
	 */
	public static void saveLastSetting(Context context, long distance, long time) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putLong(CUSTOM_LAST_DISTANCE, distance);
		editor.commit();
		editor = settings.edit();
		editor.putLong(CUSTOM_LAST_TIME, time);
		editor.commit();
	}
	
	
	/**
	 * Defaults to false until saveMedalTeach stores a value.
	 */
	public static boolean getMedalTeach(Context context) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(IS_MEDAL_TEACH, false);
	}
	
	
	public static void saveMedalTeach(Context context, boolean isTeach) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(IS_MEDAL_TEACH, isTeach);
		editor.commit();
	}
	
	
	/**
	 * Defaults to false until saveMainTeach stores a value.
	 */
	public static boolean getMainTeach(Context context) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(IS_MAIN_TEACH, false);
	}
	
	
	public static void saveMainTeach(Context context, boolean isTeach) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(IS_MAIN_TEACH, isTeach);
		editor.commit();
	}
	
	
	/**
	 * Defaults to false when nothing has been saved.
	 */
	public static boolean getIsIllustrate(Context context) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(IS_ILLUSTRATE, false);
	}
	
	
	public static void saveIsIllustrate(Context context, boolean isIllustrate) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(IS_ILLUSTRATE, isIllustrate);
		editor.commit();
	}
	
	
	/**
	 * Returns UNIT_KILLOMETER (0) unless another value was saved; saveUnitSelection stores any
	 * int, not only the two unit constants.
	 */
	public static int getUnitSelection(Context context) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return settings.getInt(SETTING_UNIT, UNIT_KILLOMETER);
	}

	
	public static void saveUnitSelection(Context context, int unit) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(SETTING_UNIT, unit);
		editor.commit();
	}
	
	
	/**
	 * Defaults to false, so auto share stays off until enabled.
	 */
	public static boolean getAutoShare(Context context) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(SETTING_AUTO_SHARE, false);
	}
	
	
	public static void saveAutoShare(Context context, boolean isShare) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(SETTING_AUTO_SHARE, isShare);
		editor.commit();
	}
	
	
	/**
	 * Unlike most flags here, defaults to true when nothing has been saved.
	 */
	public static boolean getShakeNotify(Context context) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(SETTING_SHAKE_VOICE_NOTIFY, true);
	}
	
	
	public static void saveShakeNotify(Context context, boolean isOpen) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(SETTING_SHAKE_VOICE_NOTIFY, isOpen);
		editor.commit();
	}
	
	
	/**
	 * Also defaults to true when nothing has been saved.
	 */
	public static boolean getVoiceNotify(Context context) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(SETTING_VOICE_NOTIFY, true);
	}
	
	
	public static void saveVoiceNotify(Context context, boolean isOpen) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(SETTING_VOICE_NOTIFY, isOpen);
		editor.commit();
	}
	
	
	/**
	 * Stored under the PID key; returns null until saveUid has been called.
	 */
	public static String getUid(Context context) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return settings.getString(PID, null);
	}
	
	
	/**
	 * Per the SharedPreferences Editor contract, putting a null string removes the key, so getUid
	 * returns null again.
	 */
	public static void saveUid(Context context, String uid) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(PID, uid);
		editor.commit();
	}
	
	
	/**
	 * Defaults to false until saveIsAgree stores true.
	 */
	public static boolean getIsAgree(Context context) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(IS_AGREE, false);
	}
	
	
	public static void saveIsAgree(Context context, boolean isAgree) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(IS_AGREE, isAgree);
		editor.commit();
	}
	
	
	/**
	 * Defaults to false until saveUBikeIsTeach stores a value.
	 */
	public static boolean getUBikeIsTeach(Context context) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(UBIKE_IS_TEACH, false);
	}
	
	
	public static void saveUBikeIsTeach(Context context, boolean isTeach) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(UBIKE_IS_TEACH, isTeach);
		editor.commit();
	}
	
	
	/**
	 * Defaults to false until saveUBikeMapIsTeach stores a value.
	 */
	public static boolean getUBikeMapIsTeach(Context context) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(UBIKE_MAP_IS_TEACH, false);
	}
	
	
	public static void saveUBikeMapIsTeach(Context context, boolean isTeach) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(UBIKE_MAP_IS_TEACH, isTeach);
		editor.commit();
	}

	
}
