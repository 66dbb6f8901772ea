/*
 * Maps the function names the ActionScript side calls to their Java handlers, and clears the
 * shared static context reference when the runtime disposes this context.
 */
package com.pelvelix.ane.crittercism;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.pelvelix.ane.crittercism.functions.EnableLoggingFunction;
import com.pelvelix.ane.crittercism.functions.InitializeFunction;
import com.pelvelix.ane.crittercism.functions.LeaveBreadcrumbFunction;
import com.pelvelix.ane.crittercism.functions.LogHandledExceptionFunction;
import com.pelvelix.ane.crittercism.functions.SetUsernameFunction;

import java.util.HashMap;
import java.util.Map;

public class CrittercismExtensionContext extends FREContext
{
	@Override
	public void dispose()
	{
		CrittercismExtension.context = null;
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// A new map with fresh handler instances is built on each call; each string key must match
		// the name the ActionScript side uses, or that call finds no function.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

		functions.put("initialize", new InitializeFunction());
		functions.put("enableLogging", new EnableLoggingFunction());
		functions.put("setUsername", new SetUsernameFunction());
		functions.put("leaveBreadcrumb", new LeaveBreadcrumbFunction());
		functions.put("logHandledException", new LogHandledExceptionFunction());

		return functions;
	}
}
