// Stand-in for the AIR runtime's com.adobe.fre API, which the runtime provides to a native extension.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext
{
	private Activity activity;
	private final List<String[]> statusEvents = new ArrayList<String[]>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity()
	{
		return activity;
	}

	/** Host side: the activity of the AIR app that the context runs in. */
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	public void dispatchStatusEventAsync(String code, String level)
	{
		// This only records the event, where AIR delivers it to ActionScript as a StatusEvent.
		synchronized (statusEvents) {
			statusEvents.add(new String[] { code, level });
		}
	}

	/** Host side: each status event dispatched so far, as { code, level }. */
	public List<String[]> getStatusEvents()
	{
		synchronized (statusEvents) {
			return new ArrayList<String[]>(statusEvents);
		}
	}
}
