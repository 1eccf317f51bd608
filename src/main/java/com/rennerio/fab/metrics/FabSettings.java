/*
 * Gives named, typed access to the fabSettings preference file through a lazily created singleton.
 * Each static method passes a fixed key, and for reads a fixed default, to PrefsStore, so callers
 * never handle key strings. The missed-call counter is stored as an integer and read back with 0
 * when absent.
 */
package com.rennerio.fab.metrics;

import android.content.Context;

public class FabSettings extends PrefsStore {
	public static final String KEY_FLOAT = "floatKey";
	public static final String KEY_SOURCE_TYPE = "sourceTypeKey";
	public static final String KEY_UNIQUE_CALL_LOG = "uniqueCallLogsKey";
	public static final String KEY_FLOAT_WHEN_LOCKED = "floatWhenLockedKey";
	public static final String KEY_RECEIVED_MISSED_CALL = "receivedMissedCall";
	
	/**
	 * Created on the first getInstance call and reused afterward; it holds no state beyond the
	 * file name it reports.
	 */
	private static FabSettings instance;
	public static FabSettings getInstance() {
		if (instance == null) {
			instance = new FabSettings();
		}
		return instance;
	}
	
	public static void setSourceType(Context context, int type) {
		getInstance().setInt(context, KEY_SOURCE_TYPE, Integer.valueOf(type));
	}
	public static void setReceivedMissedCall(Context context, Integer flag) {
		getInstance().setInt(context, KEY_RECEIVED_MISSED_CALL, flag);
	}
	public static void setFloat(Context context, boolean value) {
		getInstance().setBool(context, KEY_FLOAT, value);
	}
	public static boolean isFloat(Context context) {
		// Defaults to true when never written, while the other flags default to false.
		return getInstance().getBool(context, KEY_FLOAT, true);
	}
	public static void setUniqueCallLogs(Context context, boolean value) {
		getInstance().setBool(context, KEY_UNIQUE_CALL_LOG, value);
	}
	public static boolean isUniqueCallLogs(Context context) {
		return getInstance().getBool(context, KEY_UNIQUE_CALL_LOG, false);
	}
	public static void setFloatWhenLocked(Context context, boolean value) {
		getInstance().setBool(context, KEY_FLOAT_WHEN_LOCKED, value);
	}
	public static boolean isFloatWhenLocked(Context context) {
		return getInstance().getBool(context, KEY_FLOAT_WHEN_LOCKED, false);
	}
	public static Integer getReceivedMissedCall(Context context) {
		return getInstance().getInt(context, KEY_RECEIVED_MISSED_CALL, Integer.valueOf(0));
	}
	public static void incrementMissedCalls(Context context) {
		// Reads then writes, so a stored 4 becomes 5, and a missing value counts as 0 and becomes
		// 1.
		getInstance().setInt(context, KEY_RECEIVED_MISSED_CALL, Integer.valueOf(getReceivedMissedCall(context).intValue() + 1));
	}

	/**
	 * Supplies the file name PrefsStore needs; without this override every access would throw.
	 */
	@Override
	protected String getFileName() {
		return "fabSettings";
	}
}
