/*
 * Native extension entry point: createContext builds the context that holds the function table,
 * and dispose clears it again; log writes to logcat when PRINT_LOG is set.
 */
package com.pelvelix.ane.crittercism;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class CrittercismExtension implements FREExtension
{
    private static String TAG = "Crittercism_ANE";
  
	private static Boolean PRINT_LOG = true;
	
	/**
	 * log dispatches every message through this reference as a LOGGING status event, so it must be
	 * set before anything logs.
	 */
	public static FREContext context = null;
	
	public static void log(String message) 
	{
		if (PRINT_LOG) {
			Log.d(TAG, message);
		}
		
        context.dispatchStatusEventAsync("LOGGING", message);		
	}
	
	@Override
	public void initialize() 
	{
	}
	
	@Override
	public FREContext createContext(String extId)
	{
		context = new CrittercismExtensionContext();
		return context;
	}
	
	@Override
	public void dispose()
	{
		context = null;
	}
}
