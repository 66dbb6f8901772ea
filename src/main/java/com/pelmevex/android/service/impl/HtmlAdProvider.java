package com.pelmevex.android.service.impl;

/**
 * Gets the creative html from the ad source's url.
 */
public class HtmlAdProvider extends AdProviderBase
{
	@Override
	public String getCreative()
	{
		Loggy.adprovider("retrieving creative " + props.getUrl());
		// Returns whatever retrieve gives for the url, null included.
		return retrieve(props.getUrl());
	}
}
