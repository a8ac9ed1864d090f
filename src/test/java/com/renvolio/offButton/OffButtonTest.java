/*
 * Drives the off button on the first page through each sending path and checks what reaches each
 * one. ConsumerIrManager's shadow records frequency and microsecond pattern, CIRControl logs each
 * frame, and an object put into MainActivity.irdaService is handed one code string per code
 * through reflection. Touches are dispatched as MotionEvents so the pressed tint appears as it
 * would for a finger, and completion is read from the counters on the page.
 */
package com.renvolio.offButton;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Vibrator;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import models.Codes;
import shadows.ShadowConsumerIrManager;

public class OffButtonTest extends AppTest {

	/**
	 * A sweep counts as over once the completed counter equals the total and the pressed tint is
	 * gone.
	 */
	private boolean sweepEnded(ImageView button) {
		String total = ((TextView) view("TextViewTotalCodes")).getText().toString();
		return ((TextView) view("TextViewCompletedNumber")).getText().toString().equals(total)
				&& button.getColorFilter() == null;
	}

	/**
	 * x and y are in the view's own coordinates, so negative values lie outside its bounds.
	 */
	private void touch(ImageView button, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void sweepSendsEveryCodeInOrderAtItsFrequency() throws Exception {
		start();
		ImageView button = view("button");
		// The down touch sets the tint a finger would, since performClick alone dispatches no
		// touch.
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		button.performClick();
		assertNotNull(button.getColorFilter());
		waitFor(() -> sweepEnded(button));

		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The tap vibrates for 25 ms.
		assertEquals(25, shadowOf(vibrator).getMilliseconds());
		List<ShadowConsumerIrManager.Sent> sent = ShadowConsumerIrManager.sent;
		assertEquals(MainActivity.storedCodes.size(), sent.size());
		for (int i = 0; i < sent.size(); i++) {
			// Code i goes out at frequencies[i], with its counts turned into microseconds as
			// durations(i) does.
			assertEquals(MainActivity.frequencies[i], sent.get(i).frequency());
			assertArrayEquals(durations(i), sent.get(i).pattern());
		}
	}

	@Test
	public void countToDurationUsesWholeMicrosecondsPerCycle() {
		int[] counts = {10, 3};
		// Whole microseconds per cycle: 1000000 / 38461 truncates to 26, giving 10 × 26 = 260 and
		// 3 × 26 = 78; 1000000 / 57692 truncates to 17, giving 170 and 51.
		assertArrayEquals(new int[] {260, 78}, new OffButtonFragment().countToDuration(38461, counts));
		assertArrayEquals(new int[] {170, 51}, new models.SendCodeThread(0, false, null).countToDuration(57692, counts));
	}

	@Test
	public void pressedTintClearsOnReleaseOutsideAndOnFirstTab() {
		start();
		ImageView button = view("button");
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		assertNotNull(button.getColorFilter());
		touch(button, MotionEvent.ACTION_MOVE, -50, -50);
		// Lifting outside the view clears the tint without a click, so nothing is sent.
		touch(button, MotionEvent.ACTION_UP, -50, -50);
		assertNull(button.getColorFilter());
		assertTrue(ShadowConsumerIrManager.sent.isEmpty());

		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		// Leaving the page keeps the tint; coming back to the first tab clears it.
		showPage(1);
		assertNotNull(button.getColorFilter());
		showPage(0);
		assertNull(button.getColorFilter());
	}

	private EditText openDelayDialog() {
		((android.widget.Button) view("buttonChangeDelay")).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The message confirms that the latest dialog is the delay dialog before its input is
		// used.
		assertEquals("New delay?", dialog.getMessage().toString());
		return (EditText) dialog.getView();
	}

	@Test
	public void delayDialogKeepsDigitsAndIgnoresAnEmptyEntry() {
		start();
		EditText input = openDelayDialog();
		// 150 is the delay shown before any change.
		assertEquals("150", input.getText().toString());
		input.setText("4a-5");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Only the digits of "4a-5" are kept, giving 45.
		assertEquals("45", openDelayDialog().getText().toString());

		openDelayDialog().setText("");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// An empty entry leaves the delay at 45.
		assertEquals("45", openDelayDialog().getText().toString());
	}

	/**
	 * Collects the messages under tag that begin with start, in logged order.
	 */
	private static List<String> logs(String tag, String start) {
		List<String> found = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(start)) {
				found.add(item.msg);
			}
		}
		return found;
	}

	@Test
	public void htcSweepGoesThroughCirControl() throws Exception {
		// The manufacturer is set before start, so CIRControl.start() accepts it and MainActivity
		// takes the Htc path.
		ShadowBuild.setManufacturer("HTC");
		start();
		assertEquals("Htc", MainActivity.device);
		((ImageView) view("button")).performClick();
		// One returned-id log per stored code marks the sweep done on this path.
		waitFor(() -> logs("OneCIR", "Send IR Returned UUID").size() == MainActivity.storedCodes.size());
		assertEquals(MainActivity.storedCodes.size(), logs("CIRControl", "transmitIRCmd").size());
		assertTrue(logs("CIRControl", "transmitIRCmd").get(0).contains(MainActivity.frequencies[0] + " Hz"));

		// A slot's sends take the same way.
		joinSenders();
		showPage(1);
		// updateCode puts number 1 into slot 0 directly, with no dialog; tapping the slot then
		// sends three frames, so the total rises by 3.
		SavedCodesFragment.updateCode(0, "TV", 1);
		((android.widget.Button) view("saveButton0")).performClick();
		waitFor(() -> logs("CIRControl", "transmitIRCmd").size() == MainActivity.storedCodes.size() + 3);
		// Neither the sweep nor the slot's sends went through ConsumerIrManager.
		assertTrue(ShadowConsumerIrManager.sent.isEmpty());
	}

	@Test
	public void secondTapStopsTheSweep() throws Exception {
		// HTC's path waits each code's period and the delay, so there is time for a second tap.
		ShadowBuild.setManufacturer("HTC");
		start();
		ImageView button = view("button");
		button.performClick();
		// Waiting for exactly one frame makes the second tap land in the middle of the sweep.
		waitFor(() -> logs("CIRControl", "transmitIRCmd").size() == 1);
		button.performClick();
		joinSenders();
		// After the stop, one frame has been sent and the counter reads 1.
		assertEquals(1, logs("CIRControl", "transmitIRCmd").size());
		assertEquals("1", ((TextView) view("TextViewCompletedNumber")).getText().toString());
	}

	/** Samsung's irda service as MainActivity looks it up: an object with write_irsend(String). */
	public static class Irda {
		final List<String> sent = new ArrayList<String>();

		/**
		 * The method is public and sits in a public class, so getMethod finds it and reflection
		 * can call it.
		 */
		public void write_irsend(String code) {
			sent.add(code);
		}
	}

	@Test
	public void samsungSendsCodeStringsAndSkipsCodesWithoutTheService() throws Exception {
		start();
		// The device is set after start, which detects it, so this sweep takes the irda path.
		MainActivity.device = "Samsung";
		Irda irda = new Irda();
		MainActivity.irdaService = irda;
		MainActivity.irWrite = Irda.class.getMethod("write_irsend", String.class);
		ImageView button = view("button");
		button.performClick();
		waitFor(() -> sweepEnded(button));
		joinSenders();
		for (int i = 0; i < MainActivity.storedCodes.size(); i++) {
			// Each code arrives as codeToString's frequency-then-counts string.
			assertEquals(Codes.codeToString(MainActivity.storedCodes.get(i), MainActivity.frequencies[i]), irda.sent.get(i));
		}

		MainActivity.irdaService = null;
		MainActivity.irWrite = null;
		// This second start runs with no irda service.
		start();
		MainActivity.device = "Samsung";
		ImageView button2 = view("button");
		touch(button2, MotionEvent.ACTION_DOWN, 10, 10);
		button2.performClick();
		// Only the tint is waited on here, because the counter stays at 0: the codes are skipped,
		// not sent another way.
		waitFor(() -> button2.getColorFilter() == null);
		assertEquals("0", ((TextView) view("TextViewCompletedNumber")).getText().toString());
		assertTrue(ShadowConsumerIrManager.sent.isEmpty());
	}

	@Test
	public void codeStringAndPeriodForSamsung() {
		// 346 + 173 + 22 = 541 cycles; 541 × 26 = 14066 µs, truncated to 14 ms.
		assertEquals("38000,346,173,22", Codes.codeToString(new int[] {346, 173, 22}, 38000));
		assertEquals(14, Codes.calculatePeriod(new int[] {346, 173, 22}));
	}
}
