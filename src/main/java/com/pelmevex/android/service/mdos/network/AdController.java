/*
 * Declares one ad's contract. The service gives it targets, vars, a listener, the creative html, a
 * local url and an asset count, then one fetchDone per downloaded asset or a loadHTML when there
 * are none, and later calls show. The notify methods report the ad's life to its
 * AdControllerListener, and the getters expose its state and the rewritten html that
 * AdViewActivity renders.
 */
package com.pelmevex.android.service.mdos.network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad of a zone: its creative, the assets fetched for it and its state.
 */
public interface AdController
{
	void decrementTotalAssets();

	/**
	 * PelmeVexService sets this to the number of distinct asset urls, before any fetchDone.
	 */
	void setTotalNumberOfAsset(int numberOfAsset);

	void setListener(AdControllerListener l);

	/**
	 * An asset of the creative is fetched to localFile; a fetchStatusCode of -1 means it failed.
	 */
	void fetchDone(String originalUrl, String localFile, int fetchStatusCode, int totalBytes);

	void loadHTML();

	void setMbrixVars(HashMap<String,String> mVars);

	HashMap<String,String> getSocialVars();

	void setTargets(HashMap<String,String> targets);

	HashMap<String,String> getTargets();

	String getTarget();

	void setLocalUrl(String localUrl);

	String getLocalUrl();

	void show(Context context);

	void show(Context context, boolean newTask);

	void setLocalAdId(String adId);

	String getLocalAdId();

	void setOrderId(String orderId);

	String getOrderId();

	void setLineItemId(String lineItemId);

	String getLineItemId();

	Map<String, String> getSubstitutions();

	boolean hasRewardedConfirmation();

	boolean isClosed();

	boolean isLoaded();

	boolean isFailed();

	void notifyFailed();

	void notifyShow();

	void notifyClose();

	void notifyWillCleanup();

	void notifyDestroy();

	void notifyRewardConfirmation();

	void notifyLoaded(boolean trackAppTrack);

	void notifyReady();

	String getURL();

	void setTarget(HashMap<String,String> targets);

	void setAd(String localAdId);

	void setHtml(String html);

	String getHtml();

	boolean loadDone();

	String getReplacedHtml();

	void setReplacedHtml(String replacedHtml);

	String getProductType();

	long getTimeCreated();

	/**
	 * PelmeVexService's ZoneListener maps these to the app listener's zone events.
	 */
	interface AdControllerListener
	{
		void onRewardConfirmation(HashMap<String,String> targets);

		void onAdDidLoad();

		void onAdDidFail();

		void onAdReady();

		void onAdShow();

		void onAdClose();

		void onAdWillCleanup();

		void onAdDestroy();
	}
}
