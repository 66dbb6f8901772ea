package com.pelvelix.ane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Does the AIR runtime's part for the tests and the example: loads an extension by its class name,
 * calls its functions by name with ActionScript values and reads the status events it dispatches.
 */
public class AirHost
{
	/** The AIR app's activity, which is also its launcher. */
	public static class AirAppActivity extends Activity
	{
	}

	public final ActivityController<AirAppActivity> activity;
	public final FREExtension extension;
	public final FREContext context;
	private final Map<String, FREFunction> functions;

	public AirHost(String extensionClass) throws Exception
	{
		// Registers AirAppActivity as the launcher, so code that looks up the app's launch
		// activity finds it.
		ComponentName launcher = new ComponentName(RuntimeEnvironment.getApplication(), AirAppActivity.class);
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packageManager.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(launcher, filter);

		// A device always has the sticky battery status, which the crash reporting agent reads.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
		// Built before the extension, so its context can be handed a running activity.
		activity = Robolectric.buildActivity(AirAppActivity.class).setup();
		extension = (FREExtension) Class.forName(extensionClass).getDeclaredConstructor().newInstance();
		extension.initialize();
		context = extension.createContext("");
		context.setActivity(activity.get());
		// Read once; call looks each function up by name, and an unknown name throws a
		// NullPointerException.
		functions = context.getFunctions();
	}

	/** Calls the function as ActionScript does; a Map argument is an Object with those properties. */
	@SuppressWarnings("unchecked")
	public FREObject call(String name, Object... args)
	{
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			// Any other argument is cast to String; a value of another type throws
			// ClassCastException.
			objects[i] = arg instanceof Integer ? FREObject.newObject((Integer) arg)
					: arg instanceof Boolean ? FREObject.newObject((Boolean) arg)
					: arg instanceof Map ? FREObject.newObject((Map<String, FREObject>) arg)
					: FREObject.newObject((String) arg);
		}
		return functions.get(name).call(context, objects);
	}

	/** Each status event so far, as "code level". */
	public List<String> events()
	{
		List<String> events = new ArrayList<String>();
		for (String[] event : context.getStatusEvents()) {
			// Example: code PelmevexAirAPI_onStarted with level app-1 gives
			// "PelmevexAirAPI_onStarted app-1".
			events.add(event[0] + " " + event[1]);
		}
		return events;
	}

	/** Waits up to ten seconds for the status event, which may come from a background thread. */
	public boolean awaitEvent(String event) throws InterruptedException
	{
		// 200 polls of 50 ms make the ten seconds.
		for (int i = 0; i < 200 && !events().contains(event); i++) {
			Thread.sleep(50);
		}
		// Checked once more after the last sleep.
		return events().contains(event);
	}

	public void dispose()
	{
		// The context is disposed before the extension.
		context.dispose();
		extension.dispose();
	}
}
