/*
 * Passes a username string from ActionScript to Crittercism.setUsername and logs it; a failed
 * argument read logs the error and returns before anything is set.
 */
package com.pelvelix.ane.crittercism.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelvelix.ane.crittercism.CrittercismExtension;
import com.crittercism.app.Crittercism;

public class SetUsernameFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String username;

		try {
			username = args[0].getAsString();
		} catch (Exception e) {
			CrittercismExtension.log(e.getMessage());
			return null;
		}

		Crittercism.setUsername(username);		
		CrittercismExtension.log(String.format("setUsername username=%s", username));
		return null;
	}

}
