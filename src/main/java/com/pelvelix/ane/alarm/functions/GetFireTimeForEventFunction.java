/*
 * Reads an integer event code, looks up the stored AlarmEvent for it through AlarmEventManager
 * using the current activity, and returns that event's whenFired time to ActionScript as a number.
 */
package com.pelvelix.ane.alarm.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelvelix.ane.alarm.AlarmEvent;
import com.pelvelix.ane.alarm.AlarmEventManager;
import com.pelvelix.ane.alarm.LocalNotificationsExtension;

public class GetFireTimeForEventFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		int eventCode;

		try {
			eventCode = args[0].getAsInt();
		} catch (Exception e) {
			LocalNotificationsExtension.log(e.getMessage());
			// A missing or non-integer first argument returns null to the caller before any lookup
			// is made.
			return null;
		}

		AlarmEvent event = AlarmEventManager.getAlarmEvent(context.getActivity(), eventCode);

		FREObject result = null;
		try {
			// Date.getTime() gives milliseconds since the Unix epoch, so that is the unit the
			// ActionScript side receives.
			result = FREObject.newObject(event.whenFired.getTime());
		} catch (Exception e) {
			LocalNotificationsExtension.log(e.getMessage());
			return null;
		}

		LocalNotificationsExtension.log(String.format("get fire time for event type=%s result=%s", eventCode, event.whenFired.getTime()));
		return result;
	}

}
