/*
 * Answers whether AlarmEventManager holds an event for the given integer code by comparing the
 * lookup result with null, and returns that boolean to ActionScript.
 */
package com.pelvelix.ane.alarm.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelvelix.ane.alarm.AlarmEvent;
import com.pelvelix.ane.alarm.AlarmEventManager;
import com.pelvelix.ane.alarm.LocalNotificationsExtension;

public class IsEventPresentFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		int eventCode;

		try {
			eventCode = args[0].getAsInt();
		} catch (Exception e) {
			LocalNotificationsExtension.log(e.getMessage());
			return null;
		}

		AlarmEvent event = AlarmEventManager.getAlarmEvent(context.getActivity(), eventCode);

		// This is logged before the result is built, so the line appears even when that conversion
		// fails.
		LocalNotificationsExtension.log(String.format("is event present type=%s result=%s", eventCode, event != null));

		FREObject result = null;
		try {
			result = FREObject.newObject(event != null);
		} catch (Exception e) {
			LocalNotificationsExtension.log(e.getMessage());
		}

		// Null here means the boolean could not be created; that failure was only logged.
		return result;
	}
}
