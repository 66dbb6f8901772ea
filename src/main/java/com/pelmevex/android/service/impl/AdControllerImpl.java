/*
 * Tracks one ad through its lifecycle. Downloaded assets are recorded as original-to-local URL
 * substitutions, and once their count reaches the expected total the ad is marked loaded and then
 * ready, provided the SD card is present. State changes go to a single optional listener, and
 * load, failure and reward are also sent to the owning service as named notifications with a
 * Bundle payload. show launches AdViewActivity only from READY, and setListener replays the
 * current state so a listener attached late still learns where the ad stands. getReplacedHtml
 * rewrites the raw html with the collected substitutions once and caches the result.
 */
package com.pelmevex.android.service.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelmevex.android.service.AdViewActivity;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.mdos.local.Utils;
import com.pelmevex.android.service.mdos.network.AdController;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AdControllerImpl
 * 
 * Concrete implementation of the AdController interface for managing ads.
 */
public class AdControllerImpl implements AdController
{
	//point-to-point link to listener
	private AdControllerListener listener;
	private final PelmeVexService context;
	/**
	 * volatile so a state check on one thread sees the latest transition made on another; only
	 * notifyFailed is synchronized.
	 */
	private volatile State state;
	private volatile String html;
	private String localUrl;
	private String localAdId;
	private String orderId;
	private String lineItemId;
	private HashMap<String,String> targets;
	private boolean rewardedConfirmation;
	
	
	private final HashMap<String,String> socialVars;
	
	/**
	 * Expected number of asset downloads; fetchDone compares the substitution count against it to
	 * decide when loading is complete.
	 */
	private final AtomicInteger totalAssets = new AtomicInteger(0);
	private Map<String, String> substitutions;
	
	private String replacedHtml;
	private Long created;

	public AdControllerImpl(PelmeVexService context)
	{
		this.context = context;
		state = State.CREATED;
		rewardedConfirmation = false;
		socialVars = new HashMap<String, String>();
		// A Hashtable so fetchDone calls from several threads can add entries; it rejects null
		// keys or values.
		substitutions = new Hashtable<String, String>();
		//timestamp for when controller was created
		created = System.currentTimeMillis();
	}

	@Override
	public void decrementTotalAssets()
	{
		totalAssets.decrementAndGet();
	}
	
	@Override
	public void setTotalNumberOfAsset(int numberOfAsset)
	{
		totalAssets.set(numberOfAsset);
	}
	
	@Override
	public void setListener(AdControllerListener l)
	{
		listener = l;
		Loggy.controller("adLoaded: " + (  state == State.READY ));
		if (listener != null)
		{
			// A reward already confirmed is replayed before the state, unless the ad is destroyed,
			// so a listener attached late still receives it.
			if ( state != State.DESTROYED )
			{
				if (rewardedConfirmation)
				{
					listener.onRewardConfirmation(targets);
				}
			}
			Loggy.controller("setListener:" + listener + ":" + state);
			//replay the current state to the new listener
			switch (state)
			{
			case DID_LOAD:
				listener.onAdDidLoad();
				break;
			case DID_FAIL:
				listener.onAdDidFail();
				break;
			case READY:
				listener.onAdReady();
				break;
			case SHOW:
				listener.onAdShow();
				break;
			case CLOSE:
				listener.onAdClose();
				break;
			case WILL_CLEANUP:
				listener.onAdWillCleanup();
				break;
			case DESTROYED:
				listener.onAdDestroy();
				break;
			// CREATED lands here, so nothing is replayed before loading has finished.
			default: //do nothing
				break;
			}
		}
	}

	@Override
	public void fetchDone(String originalUrl, String localFile, int fetchStatusCode, int totalBytes)
	{
		// A status of -1 fails the whole ad at its first failed asset; notifyFailed ignores
		// repeats, so later failures emit nothing more.
		if (fetchStatusCode == -1)
		{
			//no point in processing any more downloads
			notifyFailed();
		}
		else
		{
			
			String replaced = "file://" + localFile;
			//add to substitution list
			substitutions.put(originalUrl, replaced);
			//if all items are done loading
			if (substitutions.size() >= totalAssets.get())
			{
				//replace creative object references with actual local 
				//file references
				loadHTML();
			}
		}
	}

	@Override
	public void loadHTML()
	{
		Loggy.controller("loadHTML(" + substitutions + ")");
		if (Utils.isSdCardPresent())
		{
			// notify on success download
			notifyLoaded(true);
			notifyReady();
		}
		else
		{
			if (listener != null)
			{
				listener.onAdDidFail();
			}
			
			context.engineStop();
			//tell the world
			context.notifyError(10, "SD card is not available");				
		}
	}
	
	/**
	 * Sets social variables for sdk already supported keys
	 * @param mVars
	 */
	@Override
	public void setMbrixVars(HashMap<String,String> mVars)
	{
		// A null map clears all vars; otherwise the entries are merged in, overwriting keys
		// already present and keeping the rest.
		if (mVars == null)
		{
			socialVars.clear();
		}
		else
		{
			Set<String> keys = mVars.keySet();
			
			for (String k : keys)
			{
				socialVars.put(k, mVars.get(k));
			}
		}
	}
	
	@Override
	public HashMap<String,String> getSocialVars()
	{
		// Returns the controller's own map, so changes made by a caller affect this controller.
		return socialVars;
	}
	
	@Override
	public void setTargets(HashMap<String,String> targets)
	{
		this.targets = targets;
	}
	
	@Override
	public HashMap<String,String> getTargets()
	{
		return targets;
	}

	@Override
	public String getTarget()
	{
		HashMap<String,String> targets = getTargets();
		
		// Null when no targets were set, or when the map has no adunit key.
		return targets == null ? null : targets.get("adunit");
	}
	
	@Override
	public void setLocalUrl(String localUrl)
	{
		this.localUrl = localUrl;
	}

	@Override
	public String getLocalUrl()
	{
		return localUrl;
	}
	
	@Override
	public void show(Context context)
	{
		show(context, false);
	}

	@Override
	public void show(Context context, boolean newTask)
	{
		// Any state but READY fails, including a second show after SHOW or CLOSE, and that failure
		// moves the state to DID_FAIL.
		if (state != State.READY)
		{
			//Do not allow to open it but notify failed listener
			notifyFailed();
		}		
		else if (!Utils.isSdCardPresent())
		{
			//fail if sdcard is no longer available
			notifyFailed();
		}
		else
		{
			AppTrak.trackURL(AppTrak.createURL("AdShowing"));
			Loggy.controller("show");
			Intent intent = new Intent(context, AdViewActivity.class);
			// The viewer receives the local URL, not the raw or replaced html.
			intent.putExtra("url", localUrl);
			if (newTask)
			{
				//need this flag to show it over a different context
 				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			if (targets!=null)
			{
				intent.putExtra("adunit", targets.get("adunit"));
			}
			intent.putExtra("socialrewards", true);
			
			context.startActivity(intent);
		}
	}
	
	@Override
	public void setLocalAdId(String adId)
	{
		this.localAdId = adId;
	}

	@Override
	public String getLocalAdId()
	{
		return localAdId;
	}
	
	@Override
	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}

	@Override
	public String getOrderId()
	{
		return orderId;
	}
	
	@Override
	public void setLineItemId(String lineItemId)
	{
		this.lineItemId = lineItemId;
	}

	@Override
	public String getLineItemId()
	{
		return lineItemId;
	}
	
	
	@Override
	public Map<String, String> getSubstitutions()
	{
		return substitutions;
	}
	
	@Override
	public boolean hasRewardedConfirmation()
	{
		return rewardedConfirmation;
	}
	
	//reports if ad was closed by user or ad has been deleted
	@Override
	public boolean isClosed()
	{
		Loggy.controller("url: "+getLocalUrl()+", "+"isClosed: " + (  (state == State.CLOSE) || (state == State.WILL_CLEANUP) || (state == State.DESTROYED ) ));
		return ( (state == State.CLOSE) || (state == State.WILL_CLEANUP) || (state == State.DESTROYED ) );		
	}

	@Override
	public boolean isLoaded()
	{
		Loggy.controller("url: "+getLocalUrl()+", "+"isReady: " + (  (state == State.DID_LOAD) || (state == State.READY) ));
		return (  (state == State.DID_LOAD) || (state == State.READY) );
	}
	
	@Override
	public boolean isFailed()
	{
		Loggy.controller("url: "+getLocalUrl()+", "+"isFailed: " + (  state == State.DID_FAIL) );
		return ( state == State.DID_FAIL );
	}
	
	@Override
	public synchronized void notifyFailed()
	{
		//don't emit event multiple times
		if (state == State.DID_FAIL)
		{
			Loggy.controller("ad already failed. dropping additional - notifyFailed call");
		}
		else
		{
			state = State.DID_FAIL;
			
			Loggy.controller("notifyFailed");
	
			if (listener != null)
			{
				listener.onAdDidFail();
	    	}
			
			Bundle payload = new Bundle();
			payload.putString("url", localUrl);
		
			context.notify("ad-did-fail", payload);
		}
	}
	
	@Override
	public void notifyShow()
	{
		Loggy.controller("notifyShow");
		state = State.SHOW;
		if (listener != null)
		{
			listener.onAdShow();
		}
	}
	
	@Override
	public void notifyClose()
	{
		Loggy.controller("notifyClose");
		state = State.CLOSE;
		if (listener != null)
		{
			listener.onAdClose();
		}
	}
	
	@Override
	public void notifyWillCleanup()
	{
		Loggy.controller("notifyWillCleanup");
		state = State.WILL_CLEANUP;
		if (listener != null)
		{
			listener.onAdWillCleanup();
		}
	}
	
	@Override
	public void notifyDestroy()
	{
		Loggy.controller("notifyDestroy");
		state = State.DESTROYED;
		if (listener != null)
		{
			listener.onAdDestroy();
		}
	}
	
	@Override
	public void notifyRewardConfirmation()
	{
		Loggy.controller("notifyRewardConfirmation");
		// The flag is set before notifying so that setListener can replay the reward to a listener
		// attached later.
		rewardedConfirmation = true;
		if (listener != null)
		{
			listener.onRewardConfirmation(targets);
		}
		
		Bundle payload = Utils.hashMapToBundle(targets);
		payload.putString("url", localUrl);
		
		context.notify("reward-confirmation", payload);
	}
	
	@Override
	public void notifyLoaded(boolean trackAppTrack)
	{
		Loggy.controller("notifyLoaded");
		state = State.DID_LOAD;
		if(trackAppTrack)
		{
			AppTrak.trackURL(AppTrak.createURL("AdReady"));
		}
		if (listener != null)
    	{
    		listener.onAdDidLoad();
    	}
    	
    	Bundle payload = new Bundle();
    	payload.putString("url", localUrl);
    	// targets must be set before this runs; the listener has already been notified by the time
    	// this lookup happens.
    	payload.putString("adunit", targets.get("adunit"));
    	context.notify("ad-did-load", payload);
	}
	
	@Override
	public void notifyReady()
	{
		Loggy.controller("notifyReady");
		state = State.READY;
		if (listener != null)
		{
			listener.onAdReady();
		}
	}
	
	/**
	 * The int codes are only exposed through getValue; every state comparison in this class uses
	 * enum identity.
	 */
	static private enum State
	{
		CREATED(-1),
		DID_LOAD(0),
		DID_FAIL(1),
		READY(2),
		//user has attempted to see ad and ad is showing!
		SHOW(3),
		//ad closed by user
		CLOSE(4),
		//Ad will soon be destroyed but there may be 
		//pending listener requests
		WILL_CLEANUP(5),
		//Ad is marked for destruction
		DESTROYED(6);
		
		final int state;
		
		private State(int state)
		{
			this.state = state;
		}

		public int getValue()
		{
			return this.state;
		}
	}
	
	@Override
	public String getURL()
	{
		return getLocalUrl();
	}
		
	@Override
	public void setTarget(HashMap<String,String> targets) 
	{
		setTargets(targets);
	}

	@Override
	public void setAd(String localAdId)
	{
		setLocalAdId(localAdId);
	}



	@Override
	public void setHtml(String html)
	{
		this.html = html;

	}
	
	@Override
	public String getHtml()
	{
		return html;
	}

	@Override
	public boolean loadDone()
	{
		return true;
	}

	@Override
	public String getReplacedHtml()
	{
		if (replacedHtml == null)
		{
			//replace remote asset urls in the raw html with local file urls
			String replacementHtml = html;
			Set<String> keys = substitutions.keySet();
			for (String key : keys)
			{
				String replacement = substitutions.get(key);
				replacementHtml = replacementHtml.replace(key, replacement);
			}
			replacedHtml = replacementHtml;
			return replacedHtml;
		}
		else
		{
			return replacedHtml;
		}
	}

	@Override
	public void setReplacedHtml(String replacedHtml)
	{
		this.replacedHtml = replacedHtml;
	}

	@Override
	public String getProductType()
	{
		// Throws if targets was never set, unlike getTarget, which returns null in that case.
		return targets.get("adunit");
	}

	@Override
	public long getTimeCreated()
	{
		// Unboxes the construction time in milliseconds that the constructor recorded.
		return created;
	}
}
