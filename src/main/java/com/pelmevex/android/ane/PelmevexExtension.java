/*
 * Bridges an AIR application to the Pelmevex ad API on Android. createContext builds the context
 * whose function map exposes initialize, load, show and the activity lifecycle calls. Each
 * function first stores the calling FREContext and the activity's application context in shared
 * fields, then forwards its arguments to the PelmevexAPI singleton, logging and swallowing any
 * exception. Events flow back through dispatch, which the listener created in initialize uses to
 * send asynchronous status events to whichever AIR context was stored last. dispose tears down the
 * API with the last stored Android context and clears both fields.
 */
package com.pelmevex.android.ane;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelmevex.android.api.PelmevexAPI;

import java.util.HashMap;
import java.util.Map;

public class PelmevexExtension implements FREExtension
{
    private static final String TAG = "PelmevexAirExtension";

    /**
     * Set by createContext and by every function call, cleared by dispose; dispatch drops events
     * while it is null.
     */
    private FREContext AirContext;
    /**
     * Set only by the function calls, so before the first call, or after dispose, it is null.
     */
    private Context AndroidContext;
    
    /**
     * Property names read from the vars object passed to load; only these keys can reach the map
     * built by getMbrixVars.
     */
    private static String[] MbrixVarNames =
    	//sdk supported social vars
    	new String[] {
    				"useMBbutton",
					"optinbuttonText",
					"enticeText",
					"rescueTitle",
					"loadingText",
					"title",
					"rewardText",
					"rewardIcon",
					"achievementText",
					"gameName",
					"facebookAppId"
    				};

    @Override
    public FREContext createContext(String contextType)
    {
        return AirContext = new PelmevexExtensionContext();
    }

    @Override
    public void dispose()
    {
        Log.d(TAG, "Extension disposed.");
        // Passes the last application context stored by a function call, which is null if no
        // function has run yet.
        PelmevexAPI.getInstance().onDestroy(AndroidContext);
        AndroidContext = null;
        AirContext = null;
    }

    @Override
    public void initialize()
    {
        Log.d(TAG, "Extension initialized.");
    }
    
    /**
     * Package-private so the listener can reach it; the event is queued asynchronously, so this
     * returns before AIR handles it.
     */
    void dispatch(String eventName, String payload)
    {
        if (AirContext == null)
            Log.w(TAG, "cannot dispatch ad event " + eventName + " for zone " + payload + ". air content object not set");
        else
            AirContext.dispatchStatusEventAsync(eventName, payload);
    }
    
    /**
     * Returns null when fewer than two arguments were passed. Otherwise it returns a map of only
     * those supported names whose property could be read and converted to a string. A failed read
     * or conversion is logged and that key is skipped, so one bad property does not drop the
     * others.
     */
    private HashMap<String,String> getMbrixVars(FREObject[] args)
    {
    	HashMap<String,String> mvars = null;
    	
    	if (args.length < 2)
    		return mvars;
    	
    	//the second argument holds the vars object;
    	//copy each supported var name into the map
    	FREObject o = args[1];
    	mvars = new HashMap<String,String>();
    	//go through var name list
    	for (String varname : MbrixVarNames)
    	{
    		FREObject var = null;
    		try {
    			var = o.getProperty(varname);
    		} catch (Exception e) {
    			Log.e(TAG, "problem encountered attempting to access property on FREObject", e);
    		}
	    	if (var != null)
	    	{
	    		//getAsString
	    		try {
	    			mvars.put(varname, var.getAsString());
	    		} catch (Exception e) {
	    			Log.e(TAG, "problem encountered attempting to get as string on FREObject property", e);
	    		}
	    	}
    	}
    	return mvars;
    }

    public class PelmevexExtensionContext extends FREContext
    {
        @Override
        public void dispose()
        {
            Log.d(TAG, "Context disposed.");
        }

        @Override
        public Map<String, FREFunction> getFunctions()
        {
            return new HashMap<String, FREFunction>()
            {{
                    // Keys are the names the AIR side calls these functions by; renaming one
                    // breaks that call.
                    put("initialize", new PelmevexInitialize());
                    put("load", new PelmevexLoad());
                    put("show", new PelmevexShow());
                    
                    //pass through activity lifecycle methods
                    put("onPause", new PelmevexOnPause());
                    put("onResume", new PelmevexOnResume());
                    put("onDestroy", new PelmevexOnDestroy());
            }};
        }
    }

	public class PelmevexInitialize implements FREFunction
	{
		Context androidContext = null;
		
		@Override
		public FREObject call(FREContext context, FREObject[] args)
		{
			AirContext = context;
			AndroidContext = context.getActivity().getApplicationContext();
			
			try {
				PelmevexAdEventsListenerAir eventListener = new PelmevexAdEventsListenerAir(PelmevexExtension.this);
				// args[0] and args[1] must both exist and convert to strings; otherwise the
				// exception is logged and initialize is not called on the API.
				PelmevexAPI.getInstance().initialize(AndroidContext, args[0].getAsString(), args[1].getAsString(), eventListener);
			} catch (Exception e) {
				Log.e(TAG, "problem encountered initializing api", e);
			}
			return null;
		}
	}
	
	public class PelmevexLoad implements FREFunction
	{
		@Override
		public FREObject call(FREContext context, FREObject[] args)
		{
			AirContext = context;
			AndroidContext = context.getActivity().getApplicationContext();
			
			try {			
				//loadPelmevex vars hashmap
				HashMap<String,String> MbrixVars = getMbrixVars(args);
					
				PelmevexAPI.getInstance()
					.load(AndroidContext, args[0].getAsString(), MbrixVars);
			} catch (Exception e) {
				Log.e(TAG, "problem encountered loading", e);
			}
			return null;
		}
	}
	
	public class PelmevexShow implements FREFunction
	{
		@Override
		public FREObject call(FREContext context, FREObject[] args)
		{
			AirContext = context;
			AndroidContext = context.getActivity().getApplicationContext();
			
			try {
				// Passes the application context rather than the activity, with the flag always
				// true from this bridge.
				PelmevexAPI.getInstance().show(AndroidContext, args[0].getAsString(), true);
			} catch (Exception e) {
				Log.e(TAG, "problem encountered invoking show", e);
			}
			return null;
		}	
	}
	
	public class PelmevexOnPause implements FREFunction
	{
		@Override
		public FREObject call(FREContext context, FREObject[] args)
		{
			AirContext = context;
			AndroidContext = context.getActivity().getApplicationContext();
			
			try {
				PelmevexAPI.getInstance().onPause(AndroidContext);
			} catch (Exception e) {
				Log.e(TAG, "problem encountered pausing api", e);
			}
			return null;
		}	
	}
	
	public class PelmevexOnResume implements FREFunction
	{
		@Override
		public FREObject call(FREContext context, FREObject[] args)
		{
			AirContext = context;
			AndroidContext = context.getActivity().getApplicationContext();
			
			try {
				PelmevexAPI.getInstance().onResume(AndroidContext);
			} catch (Exception e) {
				Log.e(TAG, "problem encountered resuming api", e);
			}
			return null;
		}	
	}
	
	public class PelmevexOnDestroy implements FREFunction
	{
		@Override
		public FREObject call(FREContext context, FREObject[] args)
		{
			AirContext = context;
			AndroidContext = context.getActivity().getApplicationContext();
			
			try {
				PelmevexAPI.getInstance().onDestroy(AndroidContext);
			} catch (Exception e) {
				Log.e(TAG, "problem encountered destorying api", e);
			}
			return null;
		}	
	}
}
