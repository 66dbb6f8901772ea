package com.pelmevex.android.service;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.service.mdos.network.AdController;

/**
 * Shows the page of the zone's ad, its assets taken from the local files. The page's
 * pelmevex://reward link confirms the reward; pelmevex://close, or Back, closes it.
 */
public class AdViewActivity extends Activity
{
	private AdController ad;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The adunit extra names the zone, whose ad must still be held by the engine, or the lines
		// below throw.
		ad = PelmevexAPI.getInstance().getAd(getIntent().getStringExtra("adunit"));

		WebView view = new WebView(this);
		view.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true keeps the WebView from loading these links itself.
				if (url.equals("pelmevex://reward"))
				{
					ad.notifyRewardConfirmation();
					return true;
				}
				if (url.equals("pelmevex://close"))
				{
					finish();
					return true;
				}
				return false;
			}
		});
		// The page is the ad's replaced html, with the url extra as the base it resolves against.
		view.loadDataWithBaseURL(getIntent().getStringExtra("url"), ad.getReplacedHtml(), "text/html", "UTF-8", null);
		setContentView(view);
		ad.notifyShow();
	}

	@Override
	public void finish()
	{
		// Back and the close link both end here, so the close is reported either way.
		ad.notifyClose();
		super.finish();
	}
}
