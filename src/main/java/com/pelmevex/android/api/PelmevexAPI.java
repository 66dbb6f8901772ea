package com.pelmevex.android.api;

import android.content.Context;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.mdos.network.AdController;

import java.util.HashMap;

/**
 * The SDK's entry point: one engine at a time, for the ad server and app given to initialize.
 */
public class PelmevexAPI
{
	/**
	 * Created with the class, so getInstance never returns null.
	 */
	private static final PelmevexAPI instance = new PelmevexAPI();

	private PelmeVexService service;

	public static PelmevexAPI getInstance()
	{
		return instance;
	}

	/**
	 * Starts the engine for the ad server at adServerUrl; the listener gets onStarted(appId).
	 */
	public synchronized void initialize(Context context, String adServerUrl, String appId, IAdEventsListener listener)
	{
		// Holds the application context, so the engine keeps no activity alive.
		service = new PelmeVexService(context.getApplicationContext(), adServerUrl, appId, listener);
		service.engineStart();
	}

	/**
	 * Until initialize, and after onDestroy, service is null and these calls throw.
	 */
	public void load(Context context, String zone, HashMap<String,String> vars)
	{
		service.load(zone, vars);
	}

	public void show(Context context, String zone, boolean newTask)
	{
		service.show(context, zone, newTask);
	}

	public AdController getAd(String zone)
	{
		return service.getAd(zone);
	}

	public void onPause(Context context)
	{
		// Pausing only stops new loads; ads already loaded stay and can still be shown.
		service.engineStop();
	}

	public void onResume(Context context)
	{
		// Each resume reports onStarted to the listener again.
		service.engineStart();
	}

	/**
	 * Releases the engine and its ads; the context may be null.
	 */
	public synchronized void onDestroy(Context context)
	{
		if (service != null)
		{
			service.destroy();
			service = null;
		}
	}
}
