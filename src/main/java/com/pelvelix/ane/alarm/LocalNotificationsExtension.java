/*
 * Entry point of the AIR native extension: createContext builds the context and keeps it in a
 * static field that either dispose method clears.
 */
package com.pelvelix.ane.alarm;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class LocalNotificationsExtension implements FREExtension 
{	
	public static FREContext context;
	
	private static String TAG = "LocalNotifications_ANE";
	private static Boolean PRINT_LOG = true;
	
	/**
	 * Needs a live context, because the message is also sent to ActionScript as a LOGGING status
	 * event.
	 */
	public static void log(String message)
	{
		if(PRINT_LOG) Log.d(TAG, message);
		context.dispatchStatusEventAsync("LOGGING", message);
	}
	
	@Override
	public void initialize()
	{

	}

	@Override
	public FREContext createContext(String extId) 
	{
		context = new LocalNotificationsExtensionContext();
		return context;
	}

	@Override
	public void dispose() 
	{
		context = null;	
	}
}
