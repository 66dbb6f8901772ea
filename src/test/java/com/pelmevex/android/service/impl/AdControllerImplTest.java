/*
 * Unit tests for AdControllerImpl's event rules, with a recording listener that appends one word
 * per event to heard. Each test starts from a controller for the bonus zone with a two-image
 * creative and a total of two assets. The controller is built on a service whose app listener is
 * null, since the tests listen on the ad itself.
 */
package com.pelmevex.android.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;

import com.pelmevex.adserver.AdServer;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.mdos.network.AdController.AdControllerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdControllerImplTest
{
	private final List<String> heard = new ArrayList<String>();
	private AdServer server;
	private AdControllerImpl ad;

	@Before
	public void setUp() throws Exception
	{
		server = new AdServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Building the service also points AppTrak at this test's server.
		ad = new AdControllerImpl(new PelmeVexService(RuntimeEnvironment.getApplication(), server.getUrl(), "app-1", null));
		HashMap<String, String> targets = new HashMap<String, String>();
		targets.put("adunit", "bonus");
		ad.setTargets(targets);
		ad.setHtml("<img src=\"http://ads/a.png\"><img src=\"http://ads/b.png\">");
		// Matches the two srcs, so two fetchDone calls complete the fetch.
		ad.setTotalNumberOfAsset(2);
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void listenerSetLateIsReplayedTheRewardAndTheState()
	{
		ad.notifyReady();
		ad.notifyRewardConfirmation();
		ad.setListener(listener());
		// Both events happened before any listener was set; setting one replays the reward, with
		// its targets, ahead of the ready state.
		assertEquals(List.of("reward {adunit=bonus}", "ready"), heard);
	}

	@Test
	public void failureIsReportedOnce()
	{
		ad.setListener(listener());
		ad.notifyFailed();
		ad.notifyFailed();
		// The second notifyFailed is not reported again.
		assertEquals(List.of("fail"), heard);
	}

	@Test
	public void showBeforeReadyFails()
	{
		ad.setListener(listener());
		Application app = RuntimeEnvironment.getApplication();
		ad.show(app);
		assertEquals(List.of("fail"), heard);
		// No activity is started for an ad that isn't ready.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void failedFetchFailsTheAd()
	{
		ad.setListener(listener());
		ad.fetchDone("http://ads/a.png", "/cache/a", 200, 10);
		// One -1 status fails the ad even after a successful fetch.
		ad.fetchDone("http://ads/b.png", "/cache/b", -1, 0);
		assertEquals(List.of("fail"), heard);
	}

	@Test
	public void noSdCardFailsWithoutReady()
	{
		// Storage is removed after setUp, so even two successful fetches end in fail with no
		// ready.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ad.setListener(listener());
		ad.fetchDone("http://ads/a.png", "/cache/a", 200, 10);
		ad.fetchDone("http://ads/b.png", "/cache/b", 200, 10);
		assertEquals(List.of("fail"), heard);
	}

	/**
	 * Only reward, load, fail and ready are recorded; the other events are ignored.
	 */
	private AdControllerListener listener()
	{
		return new AdControllerListener()
		{
			@Override
			public void onRewardConfirmation(HashMap<String, String> targets)
			{
				heard.add("reward " + targets);
			}

			@Override
			public void onAdDidLoad()
			{
				heard.add("load");
			}

			@Override
			public void onAdDidFail()
			{
				heard.add("fail");
			}

			@Override
			public void onAdReady()
			{
				heard.add("ready");
			}

			@Override
			public void onAdShow()
			{
			}

			@Override
			public void onAdClose()
			{
			}

			@Override
			public void onAdWillCleanup()
			{
			}

			@Override
			public void onAdDestroy()
			{
			}
		};
	}
}
