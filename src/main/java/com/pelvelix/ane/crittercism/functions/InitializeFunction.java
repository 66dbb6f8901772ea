/*
 * Starts the Crittercism SDK with an app ID passed from ActionScript, using the application
 * context of the current activity.
 */
package com.pelvelix.ane.crittercism.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelvelix.ane.crittercism.CrittercismExtension;
import com.crittercism.app.Crittercism;

public class InitializeFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String appId = null;

		try {
			appId = args[0].getAsString();
		} catch (Exception e) {
			CrittercismExtension.log(e.getMessage());
			return null;
		}

		// This runs only after the first argument was read as a string; a failed read returns null
		// earlier.
		Crittercism.initialize(context.getActivity().getApplicationContext(), appId);
		
		CrittercismExtension.log("initialization appId=" + appId);
		return null;
	}

}
