/*
 * Handles an alarm broadcast by posting a notification built from the intent's type, title and
 * message extras. It then marks the stored event for that type as fired with the current time, so
 * BootReceiver will not schedule it again. The type also serves as the notification id, so a later
 * alarm of the same type replaces the earlier notification.
 */
package com.pelvelix.ane.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver
{
	final String LOG_TAG = AlarmReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Util.logDebug(LOG_TAG, "---- ALARM onReceive Action=" + intent.getAction());
		int type = intent.getIntExtra(AlarmEventManager.EXTRA_PARAM_ID_NOTIFICATION_TYPE, AlarmEvent.NO_TYPE);
		String title = intent.getStringExtra(AlarmEventManager.EXTRA_PARAM_ID_NOTIFICATION_TITLE);
		String message = intent.getStringExtra(AlarmEventManager.EXTRA_PARAM_ID_NOTIFICATION_MESSAGE);
		sendNotification(context, type, title, message);
		AlarmEvent event = AlarmEventManager.getAlarmEvent(context, type);
		if (event != null) {
			event.fired = true;
			event.whenFired = new Date();
			AlarmEventManager.saveAlarmEvent(context, event);
		}
	}
	
    protected void sendNotification(Context context, int type, String title, String message) 
    {

        int icon = context.getApplicationInfo().icon; 
		Util.logDebug(LOG_TAG, "--- System icon id1=" + Integer.toHexString(icon));
        // An application icon id of 0 means the app declares none, so the bundled drawable is used
        // instead.
        if (icon == 0) {
	        icon = R.drawable.ic_ninja;
			Util.logDebug(LOG_TAG, "--- System icon id2=" + Integer.toHexString(icon));
        }
        long when = System.currentTimeMillis();         
		NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification opens the app's launch activity, and setAutoCancel then
        // dismisses it.
        PendingIntent intent = PendingIntent.getActivity(context, 0, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), 0);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setTicker(message)
                .setWhen(when)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build();
        mNM.notify(type, notification);
    }
}
