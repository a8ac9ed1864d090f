package models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import com.renvolio.offButton.MainActivity;
import com.renvolio.offButton.SavedCodesFragment;

import java.lang.reflect.InvocationTargetException;

//thread for sending a button's IR signal
public class SendCodeThread implements Runnable{
	private volatile int index;
	private volatile int nCodes;
	private boolean sendContinuously;
	private Context context;
	private final int TOTAL_NUM_OF_CODES = 3;
	ConsumerIrManager irMgr;
	
	public SendCodeThread(int index, boolean sendContinuously, Context context){
		this.index = index;
		this.sendContinuously = sendContinuously;
		this.context = context;
	}
	
	
	@Override
	public void run() {
		int period, i;
		nCodes = 0;
		// Each pass sends index, then index + 1, then index - 1, repeating until stopped or a
		// negative index is set. Each step reads index once into i, so a changeIndex meanwhile
		// can't bring a negative index to the lookup.
		while((i = index) > -1 && i < MainActivity.storedCodes.size()){
			// Unless continuous, the count is checked after every send, so exactly
			// TOTAL_NUM_OF_CODES transmissions go out.
			if(!sendContinuously && nCodes >=TOTAL_NUM_OF_CODES ){
				SavedCodesFragment.stopSending();
				break;
			}
			try {
				period = sendIrCode(i, 1, MainActivity.storedCodes.get(i), MainActivity.frequencies[i]);	
				nCodes++;
				
				// Waits out the signal's period plus a 150 ms gap; the android path returns 0,
				// leaving only the gap.
				Thread.sleep(period + 150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(!sendContinuously && nCodes >= TOTAL_NUM_OF_CODES){
				SavedCodesFragment.stopSending();
				break;
			}
			if((i = index) > -1 && i + 1 < MainActivity.storedCodes.size()){
				try {
					period = sendIrCode(i + 1, 1, MainActivity.storedCodes.get(i + 1), MainActivity.frequencies[i + 1]);	
					nCodes++;
					
					Thread.sleep(period + 150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else if(index < 0){
				break; 
			}
			if(!sendContinuously && nCodes >= TOTAL_NUM_OF_CODES){
				SavedCodesFragment.stopSending();
				break;
			}
			if((i = index)-1 > -1 && i-1 < MainActivity.storedCodes.size()){
				try {
					period = sendIrCode(i - 1, 1, MainActivity.storedCodes.get(i - 1), MainActivity.frequencies[i - 1]);	
					nCodes++;
					
					Thread.sleep(period + 150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(index < 0){
				break;
			}
		}
	}
	public void changeIndex(int index){
		this.index = index;
		// Resetting the count gives a newly chosen index its full set of sends.
		nCodes = 0;
	}
	//sends IR signal for each type of device (HTC, Samsung or Android)
	@SuppressLint("NewApi")
	private int sendIrCode(int index, int repeatCount, int[] code, int freq) {
		if (MainActivity.device.equals("android")) {
			if (irMgr == null) {
				irMgr = (ConsumerIrManager) context
						.getApplicationContext().getSystemService(
								Context.CONSUMER_IR_SERVICE);
			}

			if (irMgr.hasIrEmitter()) {
				int[] pattern;
				// Before 4.4.3 the emitter takes the stored carrier cycle counts as they are; later
				// releases take microseconds.
				if (Build.VERSION.RELEASE.matches("4\\.4(\\.[0-2])?")){ //for 4.4 to 4.4.2, the pattern array is given in counts
					pattern = code;
				}
				else{ //for all others, the counts are sent as microseconds
					pattern = countToDuration(freq, code);
				}
				irMgr.transmit(freq, pattern);
				return 0;
			}

		}

		// HTC
		else if (MainActivity.device.equals("Htc")) {
			com.htc.htcircontrol.HtcIrData ird = new com.htc.htcircontrol.HtcIrData(repeatCount, freq, code);
			MainActivity.mControl.transmitIRCmd(ird, true);
			return ird.getPeriod();
		}

		else if (MainActivity.device.equals("Samsung")) {
			String s  = Codes.codeToString(code, freq);
			
			try {
				MainActivity.irWrite.invoke(MainActivity.irdaService, s);

			} catch (NullPointerException e){
						return 0;
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			return Codes.calculatePeriod(code);
		}
		return 0;
	}


	public int[] countToDuration(int frequency, int[] pattern) {
		// At 38000 Hz, unit is 1000000 / 38000 = 26 µs after integer truncation, so a count of 10
		// becomes 260 µs. A frequency of 0 throws ArithmeticException.
		int unit = 1000000 / frequency;
		int[] newPattern = new int[pattern.length];
		for (int i = 0; i < pattern.length; i++)
			newPattern[i] = pattern[i] * unit;
		return newPattern;
	}
}
