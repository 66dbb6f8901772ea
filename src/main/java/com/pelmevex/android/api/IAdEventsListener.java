package com.pelmevex.android.api;

/**
 * Receives the SDK's ad events; each ad event carries the zone of the ad.
 */
public interface IAdEventsListener
{
	void onAdRewardConfirmation(String zone);

	void onAdClosed(String zone);

	void onAdReady(String zone);

	void onAdUnavailable(String zone);

	/**
	 * Not an ad event: it carries the app id the engine was started with.
	 */
	void onStarted(String appId);
}
