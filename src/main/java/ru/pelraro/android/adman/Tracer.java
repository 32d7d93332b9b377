/*
 * Logs under the "[adman]" tag, writing null messages as "null".
 */
package ru.pelraro.android.adman;

import android.util.Log;

public class Tracer {

	public static boolean enabled = false;

	private Tracer() {
	}

	/**
	 * Debug output appears only while enabled is true; info always logs.
	 */
	public static void d(String msg) {
		if (enabled) {
			Log.d("[adman]", msg == null ? "null" : msg);
		}
	}

	public static void i(String msg) {
		Log.i("[adman]", msg == null ? "null" : msg);
	}
}
