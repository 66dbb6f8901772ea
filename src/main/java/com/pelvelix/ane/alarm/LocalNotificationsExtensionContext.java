/*
 * Extension context exposing the alarm operations to ActionScript: getFunctions maps each name the
 * ActionScript side calls to a handler from the functions package, creating new handler objects on
 * every call.
 */
package com.pelvelix.ane.alarm;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.pelvelix.ane.alarm.functions.EnableLoggingFunction;
import com.pelvelix.ane.alarm.functions.GetFireTimeForEventFunction;
import com.pelvelix.ane.alarm.functions.GetTimeFromBootFunction;
import com.pelvelix.ane.alarm.functions.IsEventFiredFunction;
import com.pelvelix.ane.alarm.functions.IsEventPresentFunction;
import com.pelvelix.ane.alarm.functions.RemoveAllNotificationsFunctions;
import com.pelvelix.ane.alarm.functions.RemoveEventFunction;
import com.pelvelix.ane.alarm.functions.ScheduleEventFunction;

import java.util.HashMap;
import java.util.Map;

public class LocalNotificationsExtensionContext extends FREContext 
{
	public LocalNotificationsExtensionContext() 
	{

	}

	@Override
	public void dispose() 
	{
		// Clearing the static reference leaves LocalNotificationsExtension.log without a context
		// until createContext runs again.
		LocalNotificationsExtension.context = null;
	}

	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		// Keys are the names ActionScript passes when calling; renaming one here breaks callers
		// that still use the old name.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("enableLogging", new EnableLoggingFunction());
		functionMap.put("scheduleEvent", new ScheduleEventFunction());
		functionMap.put("removeEvent", new RemoveEventFunction());
		functionMap.put("isEventPresent", new IsEventPresentFunction());
		functionMap.put("isEventFired", new IsEventFiredFunction());
		functionMap.put("getTimeFromBoot", new GetTimeFromBootFunction());
		functionMap.put("getFireTimeForEvent", new GetFireTimeForEventFunction());
		functionMap.put("removeAllNotifications", new RemoveAllNotificationsFunctions());

		return functionMap;
	}
}
