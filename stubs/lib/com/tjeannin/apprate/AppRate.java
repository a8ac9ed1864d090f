package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Replacement for the AppRate library, which no registry here serves. init() counts launches and
 * keeps the first launch's date; once both reach their minimum it asks the user to rate the app.
 * Rating opens the app's store page, declining ends the asking, "Later" asks on a later launch.
 */
public class AppRate implements DialogInterface.OnClickListener {
	private static final String PREFS = "apprate_prefs";
	private static final String LAUNCHES = "launch_count";
	private static final String FIRST_LAUNCH = "date_firstlaunch";
	private static final String DONT_SHOW = "dont_show_again";
	private static final String CRASHED = "app_has_crashed";
	private static final long DAY = 24L * 60 * 60 * 1000;

	private Activity activity;
	private SharedPreferences prefs;
	private long minDaysUntilPrompt = 0;
	private long minLaunchesUntilPrompt = 0;
	private boolean showIfAppHasCrashed = true;

	public AppRate(Activity activity) {
		this.activity = activity;
		prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public AppRate setMinDaysUntilPrompt(long days) {
		minDaysUntilPrompt = days;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long launches) {
		minLaunchesUntilPrompt = launches;
		return this;
	}

	public AppRate setShowIfAppHasCrashed(boolean show) {
		showIfAppHasCrashed = show;
		return this;
	}

	public void init() {
		if (!showIfAppHasCrashed) {
			// Remembers a crash, then hands it on to the handler that was there before.
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread thread, Throwable e) {
					prefs.edit().putBoolean(CRASHED, true).commit();
					if (previous != null) {
						previous.uncaughtException(thread, e);
					}
				}
			});
		}
		if (prefs.getBoolean(DONT_SHOW, false) || (!showIfAppHasCrashed && prefs.getBoolean(CRASHED, false))) {
			return;
		}
		long now = System.currentTimeMillis();
		long launches = prefs.getLong(LAUNCHES, 0) + 1;
		long firstLaunch = prefs.getLong(FIRST_LAUNCH, now);
		prefs.edit().putLong(LAUNCHES, launches).putLong(FIRST_LAUNCH, firstLaunch).commit();
		if (launches >= minLaunchesUntilPrompt && now - firstLaunch >= minDaysUntilPrompt * DAY) {
			new AlertDialog.Builder(activity)
					.setTitle("Rate this app")
					.setMessage("If you enjoy using it, please take a moment to rate it.")
					.setPositiveButton("Rate it", this)
					.setNegativeButton("No, thanks", this)
					.setNeutralButton("Later", this)
					.show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + activity.getPackageName())));
		}
		if (which != DialogInterface.BUTTON_NEUTRAL) {
			prefs.edit().putBoolean(DONT_SHOW, true).commit();
		}
		dialog.dismiss();
	}
}
