/*
 * Forwards a string from ActionScript to Crittercism.leaveBreadcrumb as a breadcrumb for crash
 * reporting, then logs it.
 */
package com.pelvelix.ane.crittercism.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelvelix.ane.crittercism.CrittercismExtension;
import com.crittercism.app.Crittercism;

public class LeaveBreadcrumbFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String breadCrumb;

		try {
			// A missing or non-string argument stops the call here, with the error logged and no
			// breadcrumb left.
			breadCrumb = args[0].getAsString();
		} catch (Exception e) {
			CrittercismExtension.log(e.getMessage());
			return null;
		}

		Crittercism.leaveBreadcrumb(breadCrumb);		
		CrittercismExtension.log(String.format("leaveBreadcrumb %s", breadCrumb));
		return null;
	}
}
