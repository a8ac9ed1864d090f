package com.renvolio.offButton;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import shadows.ShadowConsumerIrManager;

/**
 * Starts MainActivity as Android does and waits for the app's sending threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void clearSends() {
		ShadowConsumerIrManager.sent.clear();
	}

	/** Stops what a test left sending, since the senders' state is static. */
	@After
	public void stopSenders() throws InterruptedException {
		if (activity != null) {
			SavedCodesFragment.stopSending();
			OffButtonFragment.stopSending();
			joinSenders();
		}
	}

	/** Waits until the app's sending threads have ended. */
	static void joinSenders() throws InterruptedException {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("models.SendCodeThread")
						|| frame.getClassName().startsWith("com.renvolio.offButton.OffButtonFragment")) {
					thread.getKey().join(15000);
					assertFalse(thread.getKey().isAlive());
					break;
				}
			}
		}
		idle();
	}

	MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(String name) {
		return (T) activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	void showPage(int page) {
		activity.getActionBar().getTabAt(page).select();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Runs the main looper until the sending threads have brought about the condition. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the sending thread");
			}
			Thread.sleep(10);
		}
	}

	/** What ConsumerIrManager is given for stored code i: its counts in microseconds. */
	static int[] durations(int i) {
		int[] code = MainActivity.storedCodes.get(i).clone();
		for (int k = 0; k < code.length; k++) {
			code[k] *= 1000000 / MainActivity.frequencies[i];
		}
		return code;
	}
}
