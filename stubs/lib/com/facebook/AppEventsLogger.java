package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Facebook's ad and install analytics, which report to Facebook's servers: it only
 * logs the activation.
 */
public class AppEventsLogger {
	public static void activateApp(Context context, String applicationId) {
		Log.i("AppEventsLogger", "activateApp " + context.getPackageName() + " app id " + applicationId);
	}
}
