/*
 * Reads an integer event code from ActionScript and has AlarmEventManager remove the scheduled
 * alarm event with that code for the current activity; every path returns null, so the caller gets
 * no success value.
 */
package com.pelvelix.ane.alarm.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelvelix.ane.alarm.AlarmEventManager;
import com.pelvelix.ane.alarm.LocalNotificationsExtension;

public class RemoveEventFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		int eventCode;

		try {
			eventCode = args[0].getAsInt();
		} catch (Exception e) {
			LocalNotificationsExtension.log(e.getMessage());
			return null;
		}

		AlarmEventManager.removeSceduledAlarmEvent(context.getActivity(), eventCode);

		LocalNotificationsExtension.log(String.format("remove event type=%s", eventCode));
		return null;
	}
}
