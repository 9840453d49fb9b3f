/*
 * Logging helper that writes debug lines to logcat under one tag, optionally formatted with
 * String.format and prefixed with the time of day.
 */
package com.dorvirel.genikidsmobile;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TextLog {
	public static boolean mAppendTime = false;
	public static boolean mReverseReport = false;

	private static final String TAG = "TextLog";

	// logs go to logcat, which needs no set-up
	public static void init(Context context) {
	}

	/**
	 * Null text is dropped. Arguments are applied only when given, so o("n=%d", 3) logs "n=3", or
	 * "14:05:09.120 n=3" with mAppendTime on.
	 */
	public static void o(String text, Object... args) {
		if (text == null)
			return;
		if (args != null && args.length > 0)
			text = String.format(text, args);
		if (mAppendTime)
			text = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + text;
		Log.d(TAG, text);
	}
}
