/*
 * Unpacks four ActionScript arguments (an integer event code, a title, a message and a delay) and
 * passes them with the current activity to AlarmEventManager.scheduleAlarmEvent, then logs what
 * was scheduled.
 */
package com.pelvelix.ane.alarm.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelvelix.ane.alarm.AlarmEventManager;
import com.pelvelix.ane.alarm.LocalNotificationsExtension;

public class ScheduleEventFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		int eventCode;
		String title;
		String message;
		int secondsBeforeStart;

		// All four arguments are read before scheduling, so one missing or wrongly typed value,
		// for example a string where the delay should be, ends the call with nothing scheduled.
		try {
			eventCode = args[0].getAsInt();
			title = args[1].getAsString();
			message = args[2].getAsString();
			secondsBeforeStart = args[3].getAsInt();
		} catch (Exception e) {
			LocalNotificationsExtension.log(e.getMessage());
			return null;
		}

		// The delay is passed on in seconds.
		AlarmEventManager.scheduleAlarmEvent(context.getActivity(), eventCode, title, message, secondsBeforeStart);
		LocalNotificationsExtension.log(String.format("scedule event type=%s title=%s message=%s timeBeforeStart=%s", eventCode, title, message, secondsBeforeStart));
		return null;
	}
}
