/*
 * Forwards ad SDK callbacks to the AIR side. Each IAdEventsListener method becomes one status
 * event sent through the owning PelmevexExtension's dispatch. The event name is a fixed prefix
 * plus the callback name, and the payload is the string argument unchanged.
 */
package com.pelmevex.android.ane;

import com.pelmevex.android.api.IAdEventsListener;

public class PelmevexAdEventsListenerAir implements IAdEventsListener
{
	private final PelmevexExtension api;
	public static final String TAG = "PelmevexAdEventsListenerAir";
	
	public PelmevexAdEventsListenerAir(PelmevexExtension api)
	{
		this.api = api;
	}

	@Override
	public void onAdRewardConfirmation(String channel)
	{
		// Event names carry the PelmevexAirAPI_ prefix, which the receiving side must match
		// exactly.
		api.dispatch("PelmevexAirAPI_onAdRewardConfirmation", channel);
	}

	@Override
	public void onAdClosed(String channel)
	{
		api.dispatch("PelmevexAirAPI_onAdClosed", channel);
	}

	@Override
	public void onAdReady(String channel)
	{
		api.dispatch("PelmevexAirAPI_onAdReady", channel);
	}

	@Override
	public void onAdUnavailable(String channel)
	{
		api.dispatch("PelmevexAirAPI_onAdUnavailable", channel);
	}

	@Override
	public void onStarted(String providerId)
	{
		// Unlike the ad callbacks, which pass a channel, this event's payload is a provider id.
		api.dispatch("PelmevexAirAPI_onStarted", providerId);
	}
}
