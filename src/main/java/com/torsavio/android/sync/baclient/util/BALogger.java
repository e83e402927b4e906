/*
 * Static wrappers over android.util.Log at the debug, info and warning levels. Each takes the
 * caller's class, and its simple name becomes the log tag.
 */
package com.torsavio.android.sync.baclient.util;

import android.util.Log;

/** Writes to Android's log, tagged with the simple name of the calling class. */
public final class BALogger {

	private BALogger() {
	}

	public static void debug(Class<?> source, String message) {
		Log.d(source.getSimpleName(), message);
	}

	public static void info(Class<?> source, String message) {
		Log.i(source.getSimpleName(), message);
	}

	public static void warn(Class<?> source, String message) {
		Log.w(source.getSimpleName(), message);
	}
}
