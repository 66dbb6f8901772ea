package com.pelmevex.android.service.manifest;

/**
 * Where an ad source's creative is.
 */
public class AdSource
{
	/**
	 * Fixed at construction; an AdSource never changes afterwards.
	 */
	private final String url;

	public AdSource(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}
}
