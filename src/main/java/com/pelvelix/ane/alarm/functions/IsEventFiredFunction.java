/*
 * Reports to ActionScript whether the stored alarm event for a given integer code has its fired
 * flag set, reading the event from AlarmEventManager with the current activity as context.
 */
package com.pelvelix.ane.alarm.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelvelix.ane.alarm.AlarmEvent;
import com.pelvelix.ane.alarm.AlarmEventManager;
import com.pelvelix.ane.alarm.LocalNotificationsExtension;

public class IsEventFiredFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		int eventCode;

		try {
			// The event code must be the first argument; if it is absent or not an integer, the
			// call logs the message and returns null instead of a boolean.
			eventCode = args[0].getAsInt();
		} catch (Exception e) {
			LocalNotificationsExtension.log(e.getMessage());
			return null;
		}

		AlarmEvent event = AlarmEventManager.getAlarmEvent(context.getActivity(), eventCode);

		FREObject result = null;
		try {
			result = FREObject.newObject(event.fired);
		} catch (Exception e) {
			LocalNotificationsExtension.log(e.getMessage());
			return null;
		}

		LocalNotificationsExtension.log(String.format("is event fired type=%s result=%s", eventCode, event.fired));
		return result;
	}
}
