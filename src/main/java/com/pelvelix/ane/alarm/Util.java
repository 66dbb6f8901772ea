/*
 * Debug logging gated by a shared static switch, off until enabled.
 */
package com.pelvelix.ane.alarm;

import android.util.Log;

public class Util {

    public static boolean loggingEnabled = false;
	
	public static void logDebug(String tag, String message) {
		if (Util.loggingEnabled) 
			Log.d(tag, message);
	}

}
