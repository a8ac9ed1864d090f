/*
 * Runs the send-everything screen. Tapping the button starts a background thread that transmits
 * every stored code in order, each at its matching frequency, through the path MainActivity chose
 * in device. After each code the thread sleeps for the period sendIrCode returns. A second tap
 * clears the shared keepGoing flag, so the loop stops before the next code, and run stops a second
 * thread from starting while one is active. Progress and the button's pressed shading are posted
 * to the UI thread, with null checks because the fragment may have lost its activity or view by
 * then. A hidden button opens a dialog for the delay added after each code.
 */
package com.renvolio.offButton;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.htcircontrol.HtcIrData;

import java.lang.reflect.InvocationTargetException;

import models.Codes;

@SuppressLint("NewApi") // in order to access the ConsumerIrManager
public class OffButtonFragment extends Fragment {
	
	ConsumerIrManager irMgr; 		// declares object called irMgr (of type ConsumerIrManager). is assigned in sendIrCode()
	ImageView btn; 					// declares ImageView object called btn (will find the button in the xml layout). is assigned in onViewCreated()
	/**
	 * 0 when no send thread is running and 1 while one is. The click handler sets it and the
	 * thread resets it when its loop ends.
	 */
	private volatile int run = 0;
	/**
	 * Static and volatile so the send thread sees changes from taps on the UI thread and from
	 * stopSending in other classes; the loop reads it before each code.
	 */
	private static volatile boolean keepGoing = false;
	/**
	 * Milliseconds added to each code's sleep. The "android" path in sendIrCode sets it to 0, and
	 * the delay dialog sets it from user input.
	 */
	private int delay = 150;
	Vibrator vibe;					// declares Vibrator object called vibe (will be the vibration service). is assigned in onViewCreated()
	private static final String TAG = "OneCIR";
	TextView text1;
	TextView textViewCompletedNumber;
	TextView textViewTotalCodes;
	private Button buttonChangeDelay;
	
	private View.OnClickListener btnToggleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			vibe.vibrate(25); // vibrate for 25ms
			// Each tap flips the flag: the first starts a run and the next stops it. Turning it
			// off clears the pressed shading at once.
			keepGoing = !keepGoing;
			if(!keepGoing) {
				disableButton();
			}
			// A new thread starts only when none is running; a tap during a run just flips
			// keepGoing.
			if(run == 0) {
				run = 1;
				
				SavedCodesFragment.stopSending();
				
				new Thread(new Runnable() {

					public void run() {
						int repeatCount = 1; // only send once each code
						// keepGoing is checked before each code, so a stop request lets the code
						// in progress and its sleep finish first.
						for(int i = 0; i < MainActivity.storedCodes.size() && keepGoing; i++) { // for through all the codes
							try {
								// Code i goes out at frequencies[i]. The returned period is slept
								// as milliseconds before the next code.
								int period = sendIrCode(i, repeatCount, MainActivity.storedCodes.get(i), MainActivity.frequencies[i]);
								Log.i(TAG, "period: " + period);
								Thread.sleep(period); // sleep as long as the ir command will take to send, plus the delay
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// if it's the last code to send
							if(i == MainActivity.storedCodes.size() - 1) {
								// Only a run that reaches the last code clears the shading here; a
								// run stopped by a tap was already cleared in the click handler.
								disableButton();
							}
						}
						// Resetting both here lets the next tap start a fresh run, whether the
						// loop finished or was stopped.
						keepGoing = false;
						run = 0;
					}
				}).start();
			}
		}
	};
	
	private View.OnTouchListener btnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int maskedAction = event.getAction();

			switch (maskedAction) {

			case MotionEvent.ACTION_DOWN:
				// Multiplying by grey darkens the image while it is pressed.
				btn.setColorFilter(0xFF8A8A8A, PorterDuff.Mode.MULTIPLY);  //turn pressed-state on
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				int touchx = (int) event.getX();
				int touchy = (int) event.getY();
				int buttonWidth = v.getWidth();
				int buttonHeight = v.getHeight();
				boolean didEndInButton = false;
				// The bounds are exclusive. For a 200 by 200 button, a release at (250, 100) or at
				// x = 0 counts as outside.
				if((touchy > 0 && touchy < buttonHeight) && (touchx > 0 && touchx < buttonWidth)){
					didEndInButton = true;
				}
				// A release outside the button with no run active clears the shading, since no
				// click follows. Inside, the click listener decides.
				if(!didEndInButton && run == 0) {
					disableButton();
				}
			    break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				break;
			}
			// Returning false leaves the event to the view, so the click listener still fires.
			return false;
		}
	};
	
	public OffButtonFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_off_button, container, false);
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pager may restore this instance after a recreation, so the activity calls this one.
		((MainActivity) getActivity()).offButtonFragment = this;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.w(TAG, "onViewCreated");
		btn = (ImageView) view.findViewById(R.id.button);
		btn.setOnClickListener(btnToggleListener);
		btn.setOnTouchListener(btnTouchListener);
		textViewTotalCodes = (TextView)view.findViewById(R.id.TextViewTotalCodes);
		// Shows how many codes a full run will send.
		textViewTotalCodes.setText(String.valueOf(MainActivity.storedCodes.size()));
		vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		
		buttonChangeDelay = (Button)view.findViewById(R.id.buttonChangeDelay);
		buttonChangeDelay.setVisibility(View.INVISIBLE);
		buttonChangeDelay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setMessage("New delay?");
				// Set an EditText view to get user input 
				final EditText input = new EditText(getActivity());
				alert.setView(input);
				input.setText(Integer.toString(delay));
				input.setFilters(new InputFilter[] { DigitsKeyListener.getInstance() });
				
				input.setKeyListener(DigitsKeyListener.getInstance()); // integers
				
				alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String delayInput = input.getText().toString();
						// An empty entry leaves delay unchanged; the filter and key listener allow
						// digits only.
						if(delayInput != null && !delayInput.equals("")) {
							delay = Integer.parseInt(delayInput);
						}
					}
				});

				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

				alert.show();
			}
		});
	}
	
	/**
	 * Sends one code through the path named by MainActivity.device and returns how many
	 * milliseconds the caller should wait. That is the transmit time from the HTC or Samsung path,
	 * or 0 from the "android" path, plus delay. An unrecognised device string sends nothing and
	 * returns just delay.
	 */
	private int sendIrCode(int codeIndex, int repeatCount, int[] code, int carrierFreq) {
		int period = 0;
		if(MainActivity.device.equals("android")) { // assumes Android phone/tablet 4.4+
			if(irMgr == null) irMgr = (ConsumerIrManager)getActivity().getApplicationContext().getSystemService(Context.CONSUMER_IR_SERVICE);
			// With no emitter nothing is sent, period stays 0 and the current delay still applies.
			if(irMgr.hasIrEmitter()) {
				int[] codeTemp;
				// 4.4 to 4.4.2 take the pattern as is, in counts; later versions get it converted first
				if(Build.VERSION.RELEASE.matches("4\\.4(\\.[0-2])?")) {
					// The pattern matches "4.4", "4.4.0", "4.4.1" and "4.4.2"; a release such as
					// "4.4.4" or "5.0" goes through countToDuration instead.
					codeTemp = code; // use the normal code
				} else {
					codeTemp = countToDuration(carrierFreq, code); // turns pulse/space counts into microseconds
				}
				irMgr.transmit(carrierFreq, codeTemp);
				period = 0;
				// Zeroing delay outlasts this call: later codes get no extra wait until the dialog
				// sets a new value.
				delay = 0;
			}
		} else if (MainActivity.device.equals("Htc")) {
			HtcIrData ird = new HtcIrData(repeatCount, carrierFreq, code);
			MainActivity.mControl.transmitIRCmd(ird, true);
			period = ird.getPeriod();
		} else if (MainActivity.device.equals("Samsung")) {
			String code_string = Codes.codeToString(code, carrierFreq);
            // A NullPointerException returns at once, so neither the counter update nor delay
            // applies. The other reflection failures are printed, and the period is still
            // computed.
            try {
                // if the IR write method is missing, just go on to prevent a crash
                MainActivity.irWrite.invoke(MainActivity.irdaService, code_string);
            } catch (NullPointerException e) {
            	return period; // return a period of 0
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            period = Codes.calculatePeriod(code);
		}
		// The counter shows codes done, counting from one: after index 0 it reads 1.
		updateCounter(codeIndex + 1);
		period += delay;
		return period;
	}
	
	/**
	 * Called from the send thread, so the text change is posted to the UI thread. It is skipped
	 * when the fragment has no activity or view.
	 */
	public void updateCounter(final int newValue) {
		if(getActivity() != null) { 
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if(getView() != null) {
						textViewCompletedNumber = (TextView)getView().findViewById(R.id.TextViewCompletedNumber);
						textViewCompletedNumber.setText(String.valueOf(newValue));
					}
				}
			});
		}
	}
	
	/**
	 * Clears the pressed shading on the UI thread, so it can be called from any thread; it does
	 * nothing while the fragment has no activity.
	 */
	private void disableButton() {
		if(getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if(btn != null) {
						btn.setColorFilter(null);
					}
				}
			});
		}
	}
	
	public void checkSwipedOff() {
		if(!keepGoing) disableButton();
	}
	
	/**
	 * Converts carrier-cycle counts to microseconds using a whole-number cycle length. At 38461
	 * Hz, 1000000 / 38461 = 26, so a count of 10 becomes 260. The frequency must be positive,
	 * since 0 throws ArithmeticException.
	 */
	public int[] countToDuration(int frequency, int[] code) {
		int period =  (1000000 / frequency);
		int[] newCode = new int[code.length];
		for(int i = 0; i < code.length; i++) {
			 newCode[i] = code[i] * period;
		}
		return newCode;
	}
	
	/**
	 * Static so other classes can end a run. The send loop stops before its next code and resets
	 * run itself.
	 */
	public static void stopSending() {
		keepGoing  = false;
	}
	
}
