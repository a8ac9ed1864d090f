/*
 * Starts MainActivity again and again and checks, per launch, whether AppRate shows its rating
 * prompt and that each resume calls the event logger. The prompt depends on launch counts and
 * flags kept in shared preferences between starts within one test.
 */
package com.renvolio.offButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class LaunchTest extends AppTest {

	private AlertDialog launch() {
		// Clearing the latest dialog first makes the return null unless this launch showed one.
		ShadowAlertDialog.reset();
		start();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void asksForARatingFromTheThirdLaunchUntilRated() {
		assertNull(launch());
		assertNull(launch());
		AlertDialog prompt = launch();
		assertTrue(prompt.isShowing());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.renvolio.offButton", store.getDataString());
		// Rating sets the don't-show flag, so a fourth launch stays quiet.
		assertNull(launch());
	}

	@Test
	public void asksNoMoreOnceTheAppHasCrashed() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			assertNull(launch());
			// The uncaught exception reaches the handler init() installed, which records the
			// crash, so no later launch prompts.
			Thread crash = new Thread(new Runnable() {
				public void run() {
					throw new RuntimeException("crash");
				}
			});
			crash.start();
			crash.join();
			assertNull(launch());
			assertNull(launch());
			assertNull(launch());
		} finally {
			// init() wraps the default handler, so the earlier one is put back for later tests.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void eachResumeActivatesTheAppEventsLogger() {
		start();
		controller.pause().resume();
		assertEquals(2, ShadowLog.getLogsForTag("AppEventsLogger").size());
		assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").get(1).msg.endsWith("app id YOUR_FACEBOOK_APP_ID"));
	}
}
