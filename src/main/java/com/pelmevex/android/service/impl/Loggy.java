/*
 * Logs SDK messages under one tag with an area prefix, at debug level, or at error level with the
 * stack trace when a throwable is given.
 */
package com.pelmevex.android.service.impl;

import android.util.Log;

public class Loggy
{
	private static final String TAG = "Pelmevex";

	public static void controller(String message)
	{
		Log.d(TAG, "[controller] " + message);
	}

	public static void adprovider(String message)
	{
		Log.d(TAG, "[adprovider] " + message);
	}

	public static void adprovider(String message, Throwable t)
	{
		Log.e(TAG, "[adprovider] " + message, t);
	}
}
