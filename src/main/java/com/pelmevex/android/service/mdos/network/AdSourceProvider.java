package com.pelmevex.android.service.mdos.network;

import com.pelmevex.android.service.manifest.AdSource;

public interface AdSourceProvider
{
	/**
	 * Sets the source whose creative getCreative then returns.
	 */
	void setAdSourceProperties(AdSource source);

	/**
	 * Returns the creative html of the ad source, or null when it cannot be had.
	 */
	String getCreative();
}
