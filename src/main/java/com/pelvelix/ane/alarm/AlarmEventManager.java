/*
 * Schedules, persists and cancels at most one alarm per integer type, storing each in a private
 * SharedPreferences file under keys made by appending the type to a fixed prefix, such as
 * alarmType3 for type 3. Scheduling builds a broadcast PendingIntent aimed at AlarmReceiver, hands
 * it to AlarmManager and then saves the event. AlarmReceiver later marks the stored event fired,
 * and BootReceiver reads the store to schedule again whatever has not fired. Removing an alarm
 * rebuilds the same PendingIntent so the system alarm can be cancelled, then blanks the stored
 * keys.
 */
package com.pelvelix.ane.alarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Date;

public class AlarmEventManager {
	public static final String EXTRA_PARAM_ID_NOTIFICATION_TYPE = "notificationType";
	public static final String EXTRA_PARAM_ID_NOTIFICATION_MESSAGE = "notificationMessage";
	public static final String EXTRA_PARAM_ID_NOTIFICATION_TITLE = "notificationTitle";

	protected static final String PREF_ALARM_TIMETOSTART = "alarmTimeToStart";
	protected static final String PREF_ALARM_FIRETIME = "alarmFireTime";
	protected static final String PREF_ALARM_FIRED = "alarmFired";
	protected static final String PREF_ALARM_TYPE = "alarmType";
	protected static final String PREF_ALARM_MESSAGE = "alarmMessage";
	protected static final String PREF_ALARM_TITLE = "alarmTitle";
	protected static final String PREF_NAME = "alarmEventsPrefs";
    protected static final String LOG_TAG = AlarmEventManager.class.getName();

	/**
	 * Marks the type as absent by writing NO_TYPE under its type key, which getAlarmEvent checks
	 * first; the other keys are reset to defaults.
	 */
	protected static void deleteAlarmEvent(Context context, AlarmEvent pEvent) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREF_ALARM_TITLE + pEvent.type, null);
		editor.putString(PREF_ALARM_MESSAGE + pEvent.type, null);
		editor.putLong(PREF_ALARM_FIRETIME + pEvent.type, 0);
		editor.putBoolean(PREF_ALARM_FIRED + pEvent.type, false);
		editor.putInt(PREF_ALARM_TYPE + pEvent.type, AlarmEvent.NO_TYPE);	
		editor.commit();
	}
	
	/**
	 * Returns null unless the type key holds something other than NO_TYPE. Missing times read as
	 * 0, so an event that never fired gets a whenFired at the epoch rather than null.
	 */
	public static AlarmEvent getAlarmEvent(Context context, int type) {
		AlarmEvent event = null;
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		int savedType = preferences.getInt(PREF_ALARM_TYPE + type, AlarmEvent.NO_TYPE);
		if (savedType != AlarmEvent.NO_TYPE) {
			event = new AlarmEvent();
			event.type = type;
			event.title = preferences.getString(PREF_ALARM_TITLE + type, null);	
			event.message = preferences.getString(PREF_ALARM_MESSAGE + type, null);	
			event.fired = preferences.getBoolean(PREF_ALARM_FIRED + type, false);	
			event.whenFired = new Date(preferences.getLong(PREF_ALARM_FIRETIME + type, 0));	
			event.timeToStart = new Date(preferences.getLong(PREF_ALARM_TIMETOSTART + type, 0));		
		}
		return event;
	}

	/**
	 * The start is intervalSeconds from now.
	 */
	protected static AlarmEvent makeAlarmEvent(int type, String title, String message, long intervalSeconds) {
		AlarmEvent event = new AlarmEvent();
		event.title = title;
		event.message = message;
		event.type = type;	
		event.whenFired = null;
		event.fired = false;
		// Seconds are scaled to milliseconds: an interval of 60 puts the start 60000 ms after the
		// current wall-clock time.
		event.timeToStart = new Date(System.currentTimeMillis() + intervalSeconds * 1000);
		return event;
	}

	protected static PendingIntent makePendingIntent(Context context, AlarmEvent event) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The action carries the type, so intents for different types do not match each other even
        // though they share request code 0; each type thus gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT swaps in new extras when the same type is scheduled again.
        intent.setAction("" + event.type);
        intent.putExtra(EXTRA_PARAM_ID_NOTIFICATION_TYPE, event.type);
        intent.putExtra(EXTRA_PARAM_ID_NOTIFICATION_TITLE, "" + event.title);
        intent.putExtra(EXTRA_PARAM_ID_NOTIFICATION_MESSAGE, "" + event.message);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Clears every notification this app has posted, whichever alarm posted it.
	 */
	public static void removeAllNotifications(Context context) {
		NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancelAll();
	}

	public static void removeSceduledAlarmEvent(Context context, int type) {
		AlarmEvent event = getAlarmEvent(context, type);
		if (event == null) {
			Util.logDebug(LOG_TAG, "--- TRY TO REMOVE NON EXISTANT ALARM EVENT with type=" + type);
		} else {
			// Only the stored event can rebuild a PendingIntent matching the scheduled one, so
			// cancelling depends on the lookup above; the stored keys are blanked afterwards.
			PendingIntent pintent = makePendingIntent(context, event);
	        pintent.cancel();
	        deleteAlarmEvent(context, event);
	        Util.logDebug(LOG_TAG, "--- EXISTANT ALARM EVENT with type=" + type + " CANCELED");
		}
	}

	protected static void saveAlarmEvent(Context context, AlarmEvent event) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREF_ALARM_TITLE + event.type, event.title);
		editor.putString(PREF_ALARM_MESSAGE + event.type, event.message);
		// Null times are stored as 0, which getAlarmEvent turns back into epoch Dates.
		editor.putLong(PREF_ALARM_FIRETIME + event.type, event.whenFired == null ? 0 : event.whenFired.getTime());
		editor.putLong(PREF_ALARM_TIMETOSTART + event.type, event.timeToStart != null ? event.timeToStart.getTime() : 0);
		editor.putBoolean(PREF_ALARM_FIRED + event.type, event.fired);
		// Storing the type under its own type key is what makes getAlarmEvent see the event as
		// present.
		editor.putInt(PREF_ALARM_TYPE + event.type, event.type);	
		editor.commit();
	}

	public static void scheduleAlarmEvent(Context context, int type, String title, String message, long timeToStart) {
		AlarmEvent event = makeAlarmEvent(type, title, message, timeToStart);
        scheduleAlarmEvent(context, event);
	}


	/**
	 * timeToStart must be set, since it gives the trigger time; BootReceiver passes events read
	 * back from the store here.
	 */
	public static void scheduleAlarmEvent(Context context, AlarmEvent event) {
		PendingIntent pintent = makePendingIntent(context, event);
		AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake a sleeping device; a new set for the same
        // PendingIntent replaces the earlier alarm.
        manager.set(AlarmManager.RTC, event.timeToStart.getTime(), pintent);
		Util.logDebug(LOG_TAG, "--- SCHEDULE ALARM EVENT type=" + event.type);
		// Saving after scheduling keeps the store in step with what AlarmManager holds, so
		// BootReceiver can restore it later.
		saveAlarmEvent(context, event);
	}
	
	public void enableLogging(boolean enable){
		Util.loggingEnabled = enable;
	}
}
