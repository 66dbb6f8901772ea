/*
 * Drives the ad SDK's AIR extension through AirHost against a local AdServer that has an ad for
 * the bonus zone. It checks the status events dispatched for start, load, show, pause and resume,
 * and teardown. Each test starts with external storage marked mounted and the extension
 * initialized for app-1; tearDown disposes the host and stops the server.
 */
package com.pelmevex.android.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adobe.fre.FREObject;
import com.pelmevex.adserver.AdServer;
import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.service.AdViewActivity;
import com.pelmevex.android.service.mdos.network.AdController;
import com.pelvelix.ane.AirHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PelmevexExtensionTest
{
	private AdServer server;
	private AirHost host;

	@Before
	public void setUp() throws Exception
	{
		server = new AdServer("bonus");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = new AirHost("com.pelmevex.android.ane.PelmevexExtension");
		host.call("initialize", server.getUrl(), "app-1");
	}

	@After
	public void tearDown()
	{
		host.dispose();
		server.stop();
	}

	@Test
	public void initializeStartsTheSdk()
	{
		// Initializing alone dispatches exactly one event.
		assertEquals(List.of("PelmevexAirAPI_onStarted app-1"), host.events());
	}

	@Test
	public void loadCachesTheAssetsAndPointsThePageAtThem() throws Exception
	{
		// The vars go in as an ActionScript object, and the title later shows up in the page's h1.
		Map<String, FREObject> vars = Map.of("title", FREObject.newObject("Double coins"), "score", FREObject.newObject("12"));
		host.call("load", "bonus", vars);
		assertTrue(host.awaitEvent("PelmevexAirAPI_onAdReady bonus"));

		File asset = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "bonus/asset0");
		String page = PelmevexAPI.getInstance().getAd("bonus").getReplacedHtml();
		assertTrue(page.contains("<img src=\"file://" + asset.getPath() + "\">"));
		assertTrue(page.contains("<h1>Double coins</h1>"));
		// ISO-8859-1 maps each byte to one char, so this reads the cached file's first four raw
		// bytes, the PNG signature.
		assertEquals("\u0089PNG", new String(Files.readAllBytes(asset.toPath()), "ISO-8859-1").substring(0, 4));

		host.call("load", "nothing");
		assertTrue(host.awaitEvent("PelmevexAirAPI_onAdUnavailable nothing"));
	}

	@Test
	public void showPlaysTheAdAndReportsRewardAndClose() throws Exception
	{
		host.call("load", "bonus");
		assertTrue(host.awaitEvent("PelmevexAirAPI_onAdReady bonus"));
		host.call("show", "bonus");

		// show only starts AdViewActivity, so the test takes the started intent and builds the
		// activity from it.
		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AdViewActivity.class.getName(), shown.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(AdViewActivity.class, shown).setup().get();
		// The WebView is the content frame's only child, because the activity sets it as its
		// content view.
		WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("file://"));

		// Calling the client directly does what tapping the page's reward link would.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "pelmevex://reward");
		assertTrue(host.events().contains("PelmevexAirAPI_onAdRewardConfirmation bonus"));
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "pelmevex://close");
		assertTrue(host.events().contains("PelmevexAirAPI_onAdClosed bonus"));
		// The close link finishes the activity, and its finish reports the close.
		assertTrue(activity.isFinishing());
		assertTrue(server.getTrackedEvents().containsAll(List.of("AdReady", "AdShowing")));

		// There is no await here because an unknown zone's show reports unavailable at once.
		host.call("show", "nothing");
		assertTrue(host.events().contains("PelmevexAirAPI_onAdUnavailable nothing"));
	}

	@Test
	public void pauseStopsTheEngineAndResumeStartsItAgain() throws Exception
	{
		host.call("onPause");
		host.call("load", "bonus");
		// A paused engine fails the load instead of fetching.
		assertTrue(host.awaitEvent("PelmevexAirAPI_onAdUnavailable bonus"));

		host.call("onResume");
		assertEquals(2, Collections.frequency(host.events(), "PelmevexAirAPI_onStarted app-1"));
		host.call("load", "bonus");
		assertTrue(host.awaitEvent("PelmevexAirAPI_onAdReady bonus"));
	}

	@Test
	public void destroyAndDisposeReleaseTheSdkAndItsAds() throws Exception
	{
		host.call("load", "bonus");
		assertTrue(host.awaitEvent("PelmevexAirAPI_onAdReady bonus"));
		AdController ad = PelmevexAPI.getInstance().getAd("bonus");
		host.call("onDestroy");
		assertTrue(ad.isClosed());

		// Initializing again after onDestroy builds a new service, so loads work again.
		host.call("initialize", server.getUrl(), "app-1");
		host.call("load", "bonus");
		assertTrue(host.awaitEvent("PelmevexAirAPI_onAdReady bonus"));
		ad = PelmevexAPI.getInstance().getAd("bonus");
		// Disposing the extension alone, without the context, also closes the held ad.
		host.extension.dispose();
		assertTrue(ad.isClosed());

		// An event with no context to go to is dropped.
		int seen = host.events().size();
		new PelmevexAdEventsListenerAir((PelmevexExtension) host.extension).onAdReady("bonus");
		assertEquals(seen, host.events().size());
	}
}
