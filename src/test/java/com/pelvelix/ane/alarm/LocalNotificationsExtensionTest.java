/*
 * Tests the local notifications extension through AirHost, using Robolectric's alarm and
 * notification shadows. Scheduling sets an RTC alarm. Firing the alarm and idling the main looper
 * runs the receiver, which shows a notification whose id is the event type. The extension's query
 * functions report saved, fired and fire-time state, and the functions also dispatch LOGGING
 * status events, which the tests match to check which arguments were read.
 */
package com.pelvelix.ane.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.pelvelix.ane.AirHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsExtensionTest
{
	private AirHost host;
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception
	{
		host = new AirHost("com.pelvelix.ane.alarm.LocalNotificationsExtension");
		Context app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void scheduleEventSetsAnAlarmSecondsFromNow()
	{
		long now = System.currentTimeMillis();
		host.call("scheduleEvent", 3, "Energy", "Your energy is full", 60);

		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		// now is taken before the call and the upper bound after it, so with 60 seconds the
		// trigger must fall between now + 60000 and the end time + 60000, in milliseconds.
		assertTrue(alarm.triggerAtTime >= now + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
		assertEquals(List.of("LOGGING scedule event type=3 title=Energy message=Your energy is full timeBeforeStart=60"), host.events());
	}

	@Test
	public void isEventPresentWhileSaved()
	{
		host.call("scheduleEvent", 3, "Energy", "Your energy is full", 60);
		assertTrue(host.call("isEventPresent", 3).getAsBool());
		assertFalse(host.call("isEventPresent", 4).getAsBool());
		// isEventPresent logs its answer, here false for type 4, which was never scheduled.
		assertTrue(host.events().contains("LOGGING is event present type=4 result=false"));
	}

	@Test
	public void removeEventCancelsOnlyThatEvent()
	{
		host.call("scheduleEvent", 1, "Chest", "A chest is ready", 60);
		host.call("scheduleEvent", 2, "Energy", "Your energy is full", 120);
		host.call("removeEvent", 1);
		// Fires every alarm still scheduled; only event 2's should remain.
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarms.fireAlarm(alarm);
		}
		shadowOf(Looper.getMainLooper()).idle();

		// The removed event's alarm no longer reaches AlarmReceiver.
		assertNull(shadowOf(notifications).getNotification(1));
		// The notification id is the event type, so event 2's notification shows under id 2.
		assertEquals("Energy", shadowOf(notifications).getNotification(2).extras.getString(Notification.EXTRA_TITLE));
		assertFalse(host.call("isEventPresent", 1).getAsBool());
		assertTrue(host.call("isEventPresent", 2).getAsBool());
		assertTrue(host.events().contains("LOGGING remove event type=1"));
	}

	@Test
	public void firedAlarmShowsTheNotificationAndMarksTheEventFired()
	{
		host.call("scheduleEvent", 3, "Energy", "Your energy is full", 60);
		assertFalse(host.call("isEventFired", 3).getAsBool());
		fireNextAlarm();

		Notification notification = shadowOf(notifications).getNotification(3);
		assertEquals("Energy", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your energy is full", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Your energy is full", notification.tickerText);
		assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		// A tap opens the launcher activity that AirHost registers.
		assertEquals(AirHost.AirAppActivity.class.getName(), opens.getComponent().getClassName());

		assertTrue(host.call("isEventFired", 3).getAsBool());
		double firedAt = host.call("getFireTimeForEvent", 3).getAsDouble();
		// The fire time comes back as milliseconds in a double, and must be within five seconds of
		// now.
		assertTrue(Math.abs(System.currentTimeMillis() - firedAt) < 5000);
		assertTrue(host.events().contains("LOGGING is event fired type=3 result=true"));
	}

	@Test
	public void rescheduledEventShowsItsNewTitleAndMessage()
	{
		host.call("scheduleEvent", 3, "Energy", "Your energy is full", 60);
		// Scheduling the same type again replaces the saved title and message.
		host.call("scheduleEvent", 3, "Chest", "A chest is ready", 60);
		fireNextAlarm();

		Notification notification = shadowOf(notifications).getNotification(3);
		assertEquals("Chest", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A chest is ready", notification.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void appWithoutIconGetsTheLibraryIcon()
	{
		// An icon of 0 means the app has none, so the notification falls back to the library's
		// drawable.
		RuntimeEnvironment.getApplication().getApplicationInfo().icon = 0;
		host.call("scheduleEvent", 3, "Energy", "Your energy is full", 60);
		fireNextAlarm();
		assertEquals(R.drawable.ic_ninja, shadowOf(notifications).getNotification(3).getSmallIcon().getResId());
	}

	@Test
	public void getTimeFromBootGivesMillisecondsSinceBoot()
	{
		// Robolectric's clock only moves when told, so sleeping advances it and the exact match
		// with delta 0 holds.
		SystemClock.sleep(1500);
		double sinceBoot = host.call("getTimeFromBoot").getAsDouble();
		assertEquals(SystemClock.elapsedRealtime(), sinceBoot, 0);
		assertEquals(List.of("LOGGING get time from boot result=" + (long) sinceBoot), host.events());
	}

	@Test
	public void removeAllNotificationsClearsTheShownOnes()
	{
		host.call("scheduleEvent", 3, "Energy", "Your energy is full", 60);
		fireNextAlarm();
		assertEquals(1, shadowOf(notifications).size());
		host.call("removeAllNotifications");
		assertEquals(0, shadowOf(notifications).size());
		// Event 0 is the scheduleEvent log, so the removal log is the second event.
		assertEquals(List.of("LOGGING All Notifications removed"), host.events().subList(1, 2));
	}

	@Test
	public void enableLoggingSwitchesTheDebugLog()
	{
		host.call("enableLogging", true);
		assertTrue(Util.loggingEnabled);
		host.call("enableLogging", false);
		assertFalse(Util.loggingEnabled);
		assertEquals(List.of("LOGGING EnableLogging=true", "LOGGING EnableLogging=false"), host.events());
	}

	@Test
	public void restartSchedulesSavedUnfiredEventsUpToType30()
	{
		host.call("scheduleEvent", 1, "Chest", "A chest is ready", 60);
		host.call("scheduleEvent", 30, "Energy", "Your energy is full", 60);
		host.call("scheduleEvent", 31, "Gift", "A gift is waiting", 60);
		// Type 2 is due after one second, the soonest of the four, and is the one fireNextAlarm
		// fires, so it no longer counts as unfired.
		host.call("scheduleEvent", 2, "Quest", "A quest is over", 1);
		fireNextAlarm();

		// A restart loses every alarm; the saved events stay.
		RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class).cancelAll();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		// Types 1 and 30 are saved and unfired; 31 lies above the cut-off and 2 has fired.
		assertEquals(List.of(1, 30), scheduledTypes());
	}

	@Test
	public void badArgumentSchedulesNothing()
	{
		host.call("scheduleEvent", "3", "Energy", "Your energy is full", 60);
		host.call("scheduleEvent", 3, "Energy");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(host.call("isEventPresent", 3).getAsBool());
		// Three events: the type-mismatch log for the string type, the out-of-bounds log for the
		// missing arguments, and isEventPresent's own log.
		assertEquals(3, host.events().size());
		assertTrue(host.events().get(0).startsWith("LOGGING type mismatch"));
		assertTrue(host.events().get(1).startsWith("LOGGING Index 2 out of bounds"));
	}

	@Test
	public void unknownEventHasNoFireTime()
	{
		assertNull(host.call("getFireTimeForEvent", 9));
		assertNull(host.call("isEventFired", 9));
		// Both calls return null but still dispatch one log each.
		assertEquals(2, host.events().size());
	}

	private void fireNextAlarm()
	{
		// peekNextScheduledAlarm gives the earliest alarm, so this fires the soonest event.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Integer> scheduledTypes()
	{
		List<Integer> types = new ArrayList<Integer>();
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// The event type comes from the alarm PendingIntent's saved intent, and -1 marks a
			// missing extra.
			types.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlarmEventManager.EXTRA_PARAM_ID_NOTIFICATION_TYPE, -1));
		}
		// Sorted so the check doesn't depend on the order the alarms were set.
		types.sort(null);
		return types;
	}
}
