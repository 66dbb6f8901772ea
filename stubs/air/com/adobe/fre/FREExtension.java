// Stand-in for the AIR runtime's com.adobe.fre API, which the runtime provides to a native extension.
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
