/*
 * Takes no arguments: it asks AlarmEventManager to remove all notifications for the current
 * activity, logs that it did so, and returns null to ActionScript.
 */
package com.pelvelix.ane.alarm.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelvelix.ane.alarm.AlarmEventManager;
import com.pelvelix.ane.alarm.LocalNotificationsExtension;

public class RemoveAllNotificationsFunctions implements FREFunction {
	@Override
	public FREObject call(final FREContext context, final FREObject[] args) {
        AlarmEventManager.removeAllNotifications(context.getActivity());

		LocalNotificationsExtension.log("All Notifications removed");

		return null;
	}
}
