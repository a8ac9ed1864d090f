/*
 * Exercises the Saved Codes page. Each slot holds a title and a code number, is edited through
 * dialogs and is kept in the sendCodes database. A slot's button sends its code once together with
 * neighbouring codes, while in continuous mode its toggle keeps sending until it is unchecked.
 * Number n selects stored code n - 1, so the patterns that ConsumerIrManager's shadow records are
 * matched against durations(n - 1).
 */
package com.renvolio.offButton;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.renvolio.database.SavedCodesTable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import models.SavedCode;
import shadows.ShadowConsumerIrManager;

public class SavedCodesTest extends AppTest {

	/**
	 * Both kinds of touch are followed by idle, so the dialog is shown before it is returned.
	 */
	private AlertDialog open(View slot, boolean longPress) {
		if (longPress) {
			slot.performLongClick();
		} else {
			slot.performClick();
		}
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * The fields are looked up in the dialog's own view, not in the activity's.
	 */
	private static EditText field(AlertDialog dialog, int id) {
		return (EditText) dialog.findViewById(id);
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/**
	 * Opens the slot's dialog, fills both fields and presses save.
	 */
	private void fill(int slot, String name, String number) {
		AlertDialog dialog = open(view("saveButton" + slot), false);
		field(dialog, R.id.codeName).setText(name);
		field(dialog, R.id.codeNumber).setText(number);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * An empty slot reads as title "" and number -1 on its button, both toggle texts and the
	 * stored code.
	 */
	private void assertSlot(int slot, String name, int number) {
		assertEquals(name, ((Button) view("saveButton" + slot)).getText().toString());
		assertEquals(name, ((ToggleButton) view("saveToggleButton" + slot)).getTextOn().toString());
		assertEquals(name, ((ToggleButton) view("saveToggleButton" + slot)).getTextOff().toString());
		assertEquals(number, SavedCodesFragment.codes[slot].getCode());
	}

	@Test
	public void emptySlotOpensSaveDialogThatNeedsNameAndNumber() {
		start();
		showPage(1);
		AlertDialog dialog = open(view("saveButton3"), false);
		Button save = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// Save is enabled only while both fields hold text.
		assertFalse(save.isEnabled());
		field(dialog, R.id.codeName).setText("TV");
		assertFalse(save.isEnabled());
		field(dialog, R.id.codeNumber).setText("2");
		assertTrue(save.isEnabled());
		field(dialog, R.id.codeName).setText("");
		assertFalse(save.isEnabled());
		field(dialog, R.id.codeName).setText("TV");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertSlot(3, "TV", 2);

		dialog = open(view("saveButton4"), false);
		field(dialog, R.id.codeName).setText("Den");
		field(dialog, R.id.codeNumber).setText("1");
		// The neutral button leaves a new slot empty.
		press(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertSlot(4, "", -1);
		// A number too long for an int leaves the slot as it was.
		fill(4, "Den", "99999999999");
		assertSlot(4, "", -1);

		// While sending continuously, an empty slot's toggle opens the dialog too.
		((CheckBox) view("checkBoxSendContinuosly")).performClick();
		ToggleButton toggle = view("saveToggleButton4");
		// Getting a new dialog shows that the toggle opened one rather than sending.
		assertNotSame(dialog, open(toggle, false));
		assertTrue(ShadowConsumerIrManager.sent.isEmpty());
	}

	@Test
	public void longPressEditsOrResetsASlot() {
		start();
		showPage(1);
		fill(5, "Bedroom", "3");
		AlertDialog dialog = open(view("saveButton5"), true);
		// A long press on a filled slot prefills the dialog, so save is enabled at once.
		assertEquals("Bedroom", field(dialog, R.id.codeName).getText().toString());
		assertEquals("3", field(dialog, R.id.codeNumber).getText().toString());
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		field(dialog, R.id.codeName).setText("Kitchen");
		field(dialog, R.id.codeNumber).setText("1");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertSlot(5, "Kitchen", 1);

		// The negative button resets the slot to empty.
		press(open(view("saveButton5"), true), AlertDialog.BUTTON_NEGATIVE);
		assertSlot(5, "", -1);
	}

	/**
	 * Compares only the patterns, in send order; frequencies are not checked here.
	 */
	private void assertSent(int... storedCodes) {
		assertEquals(storedCodes.length, ShadowConsumerIrManager.sent.size());
		for (int i = 0; i < storedCodes.length; i++) {
			assertArrayEquals(durations(storedCodes[i]), ShadowConsumerIrManager.sent.get(i).pattern());
		}
	}

	@Test
	public void slotButtonSendsItsCodeAndNeighboursOnce() throws Exception {
		start();
		showPage(1);
		// Number 2 selects stored code 1.
		fill(0, "TV", "2");
		((Button) view("saveButton0")).performClick();
		waitFor(() -> ShadowConsumerIrManager.sent.size() == 3);
		joinSenders();
		// Code 1 goes first, then 2, then 0.
		assertSent(1, 2, 0);
		for (int i = 0; i < SavedCodesFragment.numberOfButtons; i++) {
			// A one-shot send leaves every toggle unchecked and keeps continuous mode available.
			assertFalse(((ToggleButton) view("saveToggleButton" + i)).isChecked());
		}
		assertTrue(((CheckBox) view("checkBoxSendContinuosly")).isEnabled());
	}

	@Test
	public void firstAndLastCodeSendOneNeighbourTwice() throws Exception {
		start();
		showPage(1);
		fill(0, "First", "1");
		// The highest number, storedCodes.size(), selects the last code.
		fill(1, "Last", String.valueOf(MainActivity.storedCodes.size()));
		((Button) view("saveButton0")).performClick();
		waitFor(() -> ShadowConsumerIrManager.sent.size() == 3);
		// Joining before the next tap keeps the two sends from interleaving in the record.
		joinSenders();
		((Button) view("saveButton1")).performClick();
		waitFor(() -> ShadowConsumerIrManager.sent.size() == 6);
		joinSenders();
		int last = MainActivity.storedCodes.size() - 1;
		// The expected orders at the ends are 0, 1, 0 and last, last - 1, last: the chosen code
		// twice and one neighbour once.
		assertSent(0, 1, 0, last, last - 1, last);
	}

	@Test
	public void toggleSendsContinuouslyUntilUnchecked() throws Exception {
		start();
		showPage(1);
		fill(0, "TV", "1");
		fill(1, "Den", "3");
		CheckBox continuously = view("checkBoxSendContinuosly");
		continuously.performClick();
		// Continuous mode shows each slot's toggle in place of its button; slot 7 is checked as a
		// sample.
		assertEquals(View.VISIBLE, ((View) view("saveToggleButton7")).getVisibility());
		assertEquals(View.INVISIBLE, ((View) view("saveButton7")).getVisibility());

		ToggleButton first = view("saveToggleButton0");
		ToggleButton second = view("saveToggleButton1");
		first.performClick();
		// The checkbox is disabled while a toggle is sending.
		assertFalse(continuously.isEnabled());
		// More than four sends shows that sending goes on past a single press.
		waitFor(() -> ShadowConsumerIrManager.sent.size() > 4);

		second.performClick();
		// Checking another toggle unchecks the first.
		assertFalse(first.isChecked());
		int before = ShadowConsumerIrManager.sent.size();
		int[] code2 = durations(2);
		// The sender thread keeps adding to sent, a synchronized list, so the list is first
		// copied: the copy reads it through the list's locked toArray, while streaming the list
		// itself would not hold the lock. Only sends after before count, and code 2 is slot 1's
		// number 3.
		waitFor(() -> new java.util.ArrayList<>(ShadowConsumerIrManager.sent).stream().skip(before)
				.anyMatch(sent -> java.util.Arrays.equals(code2, sent.pattern())));

		second.performClick();
		// Unchecking stops the sender, and once it has ended the checkbox is enabled again.
		joinSenders();
		assertTrue(continuously.isEnabled());
		assertFalse(second.isChecked());

		// The off button stops a running sender too.
		int sent = ShadowConsumerIrManager.sent.size();
		first.performClick();
		waitFor(() -> ShadowConsumerIrManager.sent.size() > sent);
		((View) view("button")).performClick();
		// This waits for at least one send from the toggle plus a full sweep of every stored code.
		waitFor(() -> ShadowConsumerIrManager.sent.size() >= sent + 1 + MainActivity.storedCodes.size());
		joinSenders();
		// The off button has unchecked the toggle and re-enabled the checkbox.
		assertFalse(first.isChecked());
		assertTrue(continuously.isEnabled());

		continuously.performClick();
		assertEquals(View.VISIBLE, ((View) view("saveButton7")).getVisibility());
		assertEquals(View.INVISIBLE, ((View) view("saveToggleButton7")).getVisibility());
	}

	@Test
	public void slotsAreKeptInTheDatabaseAcrossStarts() {
		start();
		// Reads the rows that the first start wrote, through the table class with database name
		// sendCodes and version 1.
		SavedCode[] seeded = new SavedCodesTable(activity, "sendCodes", null, 1).readSavedCodes();
		assertEquals(15, seeded.length);
		for (SavedCode code : seeded) {
			assertEquals(-1, code.getCode());
			assertEquals("", code.getTitle());
		}
		showPage(1);
		fill(2, "Mom's TV", "2");
		fill(10, "Den", "3");
		fill(14, "Bar", "1");
		// Destroying the activity ends this instance, so the next start has to read the slots back
		// from the database.
		controller.pause().stop().destroy();

		start();
		showPage(1);
		assertSlot(2, "Mom's TV", 2);
		assertSlot(10, "Den", 3);
		assertSlot(14, "Bar", 1);
		// An untouched slot stays empty.
		assertSlot(1, "", -1);
	}
}
