/*
 * Keeps one AdController per zone and turns each controller's events into the app listener's zone
 * events through a ZoneListener. load builds a fresh controller, stores it under the zone and,
 * while the engine is running, fetches on a new thread. The fetch gets the creative html from the
 * server's /ad endpoint, then downloads each distinct http(s) src asset into a per-zone folder of
 * the external cache and reports it with fetchDone, or calls loadHTML at once when there are none.
 * show hands over to the stored controller, and destroy cleans up every controller and empties the
 * map; engineStart and engineStop only set the flag that load checks.
 */
package com.pelmevex.android.service;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.service.impl.AdControllerImpl;
import com.pelmevex.android.service.impl.AppTrak;
import com.pelmevex.android.service.impl.HtmlAdProvider;
import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.service.manifest.AdSource;
import com.pelmevex.android.service.mdos.network.AdController;
import com.pelmevex.android.service.mdos.network.AdSourceProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SDK's engine for one ad server and app: loads the ad of each zone and reports its events
 * to the app's listener.
 */
public class PelmeVexService
{
	//remote assets that a creative names
	private static final Pattern ASSET = Pattern.compile("src=[\"'](https?://[^\"']+)[\"']");

	private final Context context;
	private final String serverUrl;
	private final String appId;
	private final IAdEventsListener listener;
	/**
	 * Written by load, by destroy and, through ZoneListener.onAdDidFail, by whichever thread
	 * reports a failure, which can be a fetch thread; hence the concurrent map.
	 */
	private final Map<String, AdController> ads = new ConcurrentHashMap<String, AdController>();
	private volatile boolean running;

	public PelmeVexService(Context context, String serverUrl, String appId, IAdEventsListener listener)
	{
		this.context = context;
		this.serverUrl = serverUrl;
		this.appId = appId;
		this.listener = listener;
		// AppTrak holds the server statically, so the most recently built service decides where
		// tracking goes.
		AppTrak.setServer(serverUrl, appId);
	}

	public void engineStart()
	{
		running = true;
		// Runs on every start, so onResume reports onStarted again.
		listener.onStarted(appId);
	}

	public void engineStop()
	{
		running = false;
	}

	/**
	 * Replaces the zone's ad with a new one, fetched in the background.
	 */
	public void load(final String zone, HashMap<String,String> vars)
	{
		final AdControllerImpl ad = new AdControllerImpl(this);
		HashMap<String,String> targets = new HashMap<String,String>();
		targets.put("adunit", zone);
		ad.setTargets(targets);
		ad.setMbrixVars(vars);
		ad.setListener(new ZoneListener(zone));
		// Stored before the running check so that a stopped engine's failure still goes through
		// ZoneListener, which removes the entry and reports onAdUnavailable.
		ads.put(zone, ad);
		if (!running)
		{
			ad.notifyFailed();
			return;
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				fetch(ad, zone);
			}
		}).start();
	}

	private void fetch(AdController ad, String zone)
	{
		Uri.Builder url = Uri.parse(serverUrl + "/ad").buildUpon()
			.appendQueryParameter("zone", zone)
			.appendQueryParameter("appId", appId);
		for (Map.Entry<String,String> var : ad.getSocialVars().entrySet())
		{
			url.appendQueryParameter(var.getKey(), var.getValue());
		}
		AdSourceProvider provider = new HtmlAdProvider();
		provider.setAdSourceProperties(new AdSource(url.toString()));
		String html = provider.getCreative();
		if (html == null)
		{
			ad.notifyFailed();
			return;
		}
		ad.setHtml(html);

		File dir = new File(context.getExternalCacheDir(), zone);
		ad.setLocalUrl(Uri.fromFile(dir) + "/");
		// A LinkedHashSet drops repeated urls but keeps page order, so two tags with the same src
		// download once, into asset0.
		Set<String> assets = new LinkedHashSet<String>();
		Matcher m = ASSET.matcher(html);
		while (m.find())
		{
			assets.add(m.group(1));
		}
		if (assets.isEmpty())
		{
			ad.loadHTML();
			return;
		}
		// The count is set before the first fetchDone so the controller can tell when every asset
		// has reported.
		ad.setTotalNumberOfAsset(assets.size());
		List<String> urls = new ArrayList<String>(assets);
		// Stops early once the controller has failed, so the assets after a failed one are not
		// downloaded.
		for (int i = 0; i < urls.size() && !ad.isFailed(); i++)
		{
			File file = new File(dir, "asset" + i);
			int bytes = download(urls.get(i), file);
			// A byte count of -1 becomes status -1; any other count, zero included, is reported as
			// 200.
			ad.fetchDone(urls.get(i), file.getPath(), bytes < 0 ? -1 : HttpURLConnection.HTTP_OK, bytes);
		}
	}

	/**
	 * Returns the number of bytes written, or -1 when the fetch failed.
	 */
	private int download(String url, File file)
	{
		file.getParentFile().mkdirs();
		// Proxy.NO_PROXY connects directly, ignoring any system proxy; try-with-resources closes
		// both streams, and a failure to open the output file also ends in the catch.
		try (InputStream in = new URL(url).openConnection(Proxy.NO_PROXY).getInputStream();
			OutputStream out = new FileOutputStream(file))
		{
			byte[] buffer = new byte[4096];
			int total = 0;
			for (int n; (n = in.read(buffer)) != -1; total += n)
			{
				out.write(buffer, 0, n);
			}
			return total;
		}
		catch (IOException e)
		{
			Loggy.adprovider("unable to fetch asset " + url, e);
			return -1;
		}
	}

	public AdController getAd(String zone)
	{
		return ads.get(zone);
	}

	public void show(Context context, String zone, boolean newTask)
	{
		AdController ad = ads.get(zone);
		// An unknown zone, including one removed after a failure, gets onAdUnavailable instead of
		// a call on null.
		if (ad == null)
		{
			listener.onAdUnavailable(zone);
		}
		else
		{
			ad.show(context, newTask);
		}
	}

	/**
	 * Stops the engine and cleans up and destroys every ad.
	 */
	public void destroy()
	{
		engineStop();
		for (AdController ad : ads.values())
		{
			ad.notifyWillCleanup();
			ad.notifyDestroy();
		}
		ads.clear();
	}

	public void notify(String event, Bundle payload)
	{
		Loggy.controller(event + " " + payload);
	}

	public void notifyError(int code, String message)
	{
		Loggy.controller("error " + code + ": " + message);
	}

	/**
	 * Turns one ad's events into the listener's events for its zone.
	 */
	private class ZoneListener implements AdController.AdControllerListener
	{
		private final String zone;

		ZoneListener(String zone)
		{
			this.zone = zone;
		}

		@Override
		public void onRewardConfirmation(HashMap<String,String> targets)
		{
			listener.onAdRewardConfirmation(zone);
		}

		@Override
		public void onAdDidLoad()
		{
		}

		@Override
		public void onAdDidFail()
		{
			ads.remove(zone);
			listener.onAdUnavailable(zone);
		}

		@Override
		public void onAdReady()
		{
			listener.onAdReady(zone);
		}

		@Override
		public void onAdShow()
		{
		}

		@Override
		public void onAdClose()
		{
			listener.onAdClosed(zone);
		}

		@Override
		public void onAdWillCleanup()
		{
		}

		@Override
		public void onAdDestroy()
		{
		}
	}
}
