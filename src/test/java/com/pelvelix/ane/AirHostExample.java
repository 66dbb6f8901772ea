/*
 * A runnable walkthrough that asserts nothing. It plays the AIR host for three extensions in turn,
 * local notifications, crash reporting and then the ad SDK, and prints each call with its
 * arguments and return value, followed by every new status event. Each section starts a fresh
 * AirHost and disposes it; printed counts the current host's events already shown, so printEvents
 * prints only the new ones.
 */
package com.pelvelix.ane;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adobe.fre.FREObject;
import com.pelmevex.adserver.AdServer;
import com.pelmevex.android.service.AdViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The start: plays the AIR runtime for the three extensions, as an ActionScript app calls them, and
 * prints each value returned and each status event. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample
{
	private AirHost host;
	private int printed;

	@Test
	public void run() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The server is made before any extension starts, and it holds the ad for the bonus zone
		// used at the end.
		AdServer server = new AdServer("bonus");

		start("com.pelvelix.ane.alarm.LocalNotificationsExtension");
		call("scheduleEvent", 1, "Energy", "Your energy is full", 60);
		call("scheduleEvent", 2, "Chest", "A chest is ready", 120);
		// Event 2 is removed, so only event 1's alarm is left to fire.
		call("removeEvent", 2);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		System.out.println("(the alarm goes off)");
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Idling the main looper lets the fired alarm's broadcast run and post the notification.
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		System.out.println("(the notification shows) " + shown.extras.getString(Notification.EXTRA_TITLE) + ": " + shown.extras.getString(Notification.EXTRA_TEXT));
		call("isEventPresent", 1);
		call("isEventPresent", 2);
		call("isEventFired", 1);
		call("getFireTimeForEvent", 1);
		host.dispose();

		start("com.pelvelix.ane.crittercism.CrittercismExtension");
		call("initialize", "0123456789abcdef01234567");
		// The agent starts its session in the background.
		Thread.sleep(2000);
		call("setUsername", "ninja");
		call("leaveBreadcrumb", "level 3");
		call("logHandledException", "out of coins");
		host.dispose();

		start("com.pelmevex.android.ane.PelmevexExtension");
		call("initialize", server.getUrl(), "app-1");
		call("load", "bonus", Map.of("title", FREObject.newObject("Double coins")));
		await("PelmevexAirAPI_onAdReady bonus");
		call("load", "nothing");
		await("PelmevexAirAPI_onAdUnavailable nothing");
		call("show", "bonus");
		// show only starts AdViewActivity, so the activity is built from the started intent to
		// reach its WebView.
		WebView page = (WebView) ((ViewGroup) Robolectric.buildActivity(AdViewActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get().findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("(the page shows) " + shadowOf(page).getLastLoadDataWithBaseURL().data);
		System.out.println("(the player taps the reward link, then close)");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "pelmevex://reward");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "pelmevex://close");
		// The link taps don't go through call, so their events are printed here.
		printEvents();
		host.dispose();
		server.stop();
	}

	private void start(String extension) throws Exception
	{
		System.out.println("== " + extension);
		host = new AirHost(extension);
		// Each host has its own event list, so the count starts over.
		printed = 0;
	}

	private void call(String function, Object... args)
	{
		FREObject result = host.call(function, args);
		// For scheduleEvent with 1, Energy, Your energy is full, 60 this prints scheduleEvent[1,
		// Energy, Your energy is full, 60], adding returned and the value only when the result
		// isn't null.
		System.out.println(function + Arrays.toString(args) + (result == null ? "" : " returned " + result));
		printEvents();
	}

	private void await(String event) throws InterruptedException
	{
		host.awaitEvent(event);
		printEvents();
	}

	private void printEvents()
	{
		List<String> events = host.events();
		// printed is a field, so each call resumes after the last event shown.
		for (; printed < events.size(); printed++) {
			System.out.println("  event " + events.get(printed));
		}
	}
}
