package com.pelmevex.android.service.impl;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * Tracks ad events on the ad server of the running engine.
 */
public class AppTrak
{
	/**
	 * Static: set by each engine when constructed, and shared by every ad.
	 */
	private static String serverUrl;
	private static String appId;

	public static void setServer(String serverUrl, String appId)
	{
		AppTrak.serverUrl = serverUrl;
		AppTrak.appId = appId;
	}

	public static String createURL(String event)
	{
		return serverUrl + "/track?appId=" + Uri.encode(appId) + "&event=" + Uri.encode(event);
	}

	/**
	 * Sends the tracking url in the background; a failure is only logged.
	 */
	public static void trackURL(final String url)
	{
		// A new thread per call, so the caller never waits on the network.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
					int status = conn.getResponseCode();
					conn.disconnect();
					// Any status but 200 is only logged; nothing is retried.
					if (status != HttpURLConnection.HTTP_OK)
					{
						Loggy.controller("tracking " + url + " answered " + status);
					}
				}
				catch (IOException e)
				{
					Loggy.controller("tracking " + url + " failed: " + e);
				}
			}
		}).start();
	}
}
