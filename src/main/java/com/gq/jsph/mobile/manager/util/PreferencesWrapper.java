/*
 * Reads and writes long values in a private SharedPreferences file owned by the app.
 */
package com.gq.jsph.mobile.manager.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's own preferences file (not the default one, which UpdateService clears).
 */
public class PreferencesWrapper {

	private static final String PREFS_NAME = "jsph_preferences";
	private final SharedPreferences mPreferences;

	public PreferencesWrapper(Context context) {
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public long getPreferencesLongValue(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public void setPreferencesLongValue(String key, long value) {
		// commit writes to disk synchronously on the calling thread, so the value is stored once
		// the call returns. Its boolean result is not checked.
		mPreferences.edit().putLong(key, value).commit();
	}
}
