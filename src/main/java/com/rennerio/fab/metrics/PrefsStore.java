/*
 * Base for typed reads and writes on a private SharedPreferences file whose name a subclass
 * supplies through getFileName. Each call reopens the file by that name, and writes use apply,
 * which updates memory at once and saves later.
 */
package com.rennerio.fab.metrics;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
	private SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
	}
	/**
	 * defValue is unboxed to an int, so a null default throws NullPointerException; setInt unboxes
	 * its value the same way.
	 */
	public Integer getInt(Context context, String key, Integer defValue) {
		return getPrefs(context).getInt(key, defValue);
	}
	public boolean getBool(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}
	protected String getFileName() {
		throw new UnsupportedOperationException("getFileName");
	}
	public void setInt(Context context, String key, Integer value) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.apply();
	}
	public void setBool(Context context, String key, boolean value) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
}
