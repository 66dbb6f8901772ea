/*
 * Handles the enableLogging call from ActionScript: it reads an optional boolean, stores it in the
 * shared Util.loggingEnabled flag, and logs the value it ended up with.
 */
package com.pelvelix.ane.alarm.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelvelix.ane.alarm.LocalNotificationsExtension;
import com.pelvelix.ane.alarm.Util;

public class EnableLoggingFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Boolean enable = null;

		// With no arguments the flag is left as it was, and the log line reads EnableLogging=null.
		if (args.length > 0) {
			try {
				enable = args[0].getAsBool();
				Util.loggingEnabled = enable;
			} catch (Exception e) {
				LocalNotificationsExtension.log(e.getMessage());
				return null;
			}
		}

		LocalNotificationsExtension.log("EnableLogging=" + enable);
		return null;
	}

}
