/*
 * On any broadcast it receives, schedules again each stored, unfired event whose type lies from 0
 * through MAX_ALERT_ID, which is 31 types; other types stay unscheduled.
 */
package com.pelvelix.ane.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver
{
	final int MAX_ALERT_ID = 30;
	final String LOG_TAG = BootReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Util.logDebug(LOG_TAG, "---- BOOT onReceive Action=");
        reloadAlarmEvents(context);
	}

    protected void reloadAlarmEvents(Context context) {
    	for (int type = 0; type <= MAX_ALERT_ID; type++) {
    		AlarmEvent event = AlarmEventManager.getAlarmEvent(context, type);
    		if (event != null && !event.fired) {
    			AlarmEventManager.scheduleAlarmEvent(context, event);
    		}
    	}
    }
}
