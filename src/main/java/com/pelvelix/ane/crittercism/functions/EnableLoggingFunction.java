/*
 * Reads an optional boolean first argument and reports it in a log line through
 * CrittercismExtension.
 */
package com.pelvelix.ane.crittercism.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelvelix.ane.crittercism.CrittercismExtension;

public class EnableLoggingFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Boolean enable = null;

		// Without arguments the log line reads EnableLogging=null.
		if (args.length > 0) {
			try {
				enable = args[0].getAsBool();
			} catch (Exception e) {
				CrittercismExtension.log(e.getMessage());
				return null;
			}
		}

		CrittercismExtension.log("EnableLogging=" + enable);
		return null;
	}

}
