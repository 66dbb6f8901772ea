/*
 * Turns an error string from ActionScript into a java.lang.Exception carrying that message and
 * reports it to Crittercism as a handled exception.
 */
package com.pelvelix.ane.crittercism.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelvelix.ane.crittercism.CrittercismExtension;
import com.crittercism.app.Crittercism;

public class LogHandledExceptionFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String error;

		try {
			error = args[0].getAsString();
		} catch (Exception e) {
			CrittercismExtension.log(e.getMessage());
			return null;
		}

		// The stack trace is captured when the exception is constructed, so it shows this Java
		// call site rather than the ActionScript code that raised the error.
		Exception exception = new Exception(error);
		Crittercism.logHandledException(exception);
		CrittercismExtension.log(String.format("logHandledException %s", exception));
		return null;
	}
}
