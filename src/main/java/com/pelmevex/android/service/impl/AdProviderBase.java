/*
 * Base for ad source providers. It stores the AdSource given to setAdSourceProperties and offers
 * retrieve, which downloads a URL's body as text over a direct connection.
 */
package com.pelmevex.android.service.impl;

import com.pelmevex.android.service.manifest.AdSource;
import com.pelmevex.android.service.mdos.network.AdSourceProvider;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

public abstract class AdProviderBase implements AdSourceProvider
{
	protected AdSource props = null;
	
	@Override
	public void setAdSourceProperties(AdSource source)
	{
		props = source;
	}
	
	protected String retrieve(String url)
	{
		URL u = null;
		try
		{
			u = new URL(url);
		}
		catch (MalformedURLException e)
		{
			Loggy.adprovider("unable to retrieve creative... malformed url " + url, e);
		}
		
		// A malformed URL is logged and yields null, as does any I/O failure below, so callers get
		// null rather than an exception.
		if (u == null)
		{
			return null;
		}
		
		String result = null;
		InputStreamReader cisr = null;
		
		try
		{
			// Proxy.NO_PROXY bypasses any system proxy settings for this request.
			URLConnection conn = u.openConnection(Proxy.NO_PROXY);
			conn.setRequestProperty("User-Agent", "");
			
			// The reader decodes with the platform default charset.
			cisr = new InputStreamReader(new BufferedInputStream(conn.getInputStream()));
			result = readContent(cisr);			
			cisr.close();
			// Nulled after a successful close so that the finally block does not close it a second
			// time.
			cisr = null;
		}
		catch (IOException e)
		{
			Loggy.adprovider("problem encountered retrieving creative html for " + url);
			result = null;
		}
		finally
		{
			if (cisr != null)
			{
				try
				{
					cisr.close();
				}
				catch (IOException ignored) {} // cleanup		
			}
		}

		return result;
	}
	
	private String readContent(InputStreamReader cisr) throws IOException
	{
		StringBuffer contentBuffer = new StringBuffer();
		char[] buffer = new char[1024];
		int byteCount = 0;
		do
		{
			// The count is in chars, not bytes; a read of 0 just loops again, and only -1 ends the
			// loop.
			byteCount = cisr.read(buffer);
			if ( byteCount > 0 )
			{
				contentBuffer.append(buffer, 0, byteCount);
			}
		}
		while (byteCount != -1);
		return contentBuffer.toString();		
		
	}
}
