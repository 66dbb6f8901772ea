/*
 * Returns to ActionScript the milliseconds since device boot from SystemClock.elapsedRealtime,
 * which keeps counting through deep sleep and is not moved by changes to the wall clock.
 */
package com.pelvelix.ane.alarm.functions;

import android.os.SystemClock;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelvelix.ane.alarm.LocalNotificationsExtension;

public class GetTimeFromBootFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		long timeFromBoot = SystemClock.elapsedRealtime();

		FREObject result = null;
		try {
			// Passed as a double, because the ActionScript side has no long type.
			result = FREObject.newObject(timeFromBoot);
		} catch (Exception e) {
			LocalNotificationsExtension.log(e.getMessage());
			// If the conversion fails, the caller gets null rather than a number.
			return null;
		}

		LocalNotificationsExtension.log(String.format("get time from boot result=%s", timeFromBoot));
		return result;
	}

}
