package com.htc.htcircontrol;

/**
 * Stand-in for the frame class of HTC's IR library, a device's: one pattern in carrier cycles
 * (counts), its carrier frequency and how often it is repeated.
 */
public class HtcIrData {
	private int repeatCount;
	private int frequency;
	private int[] frame;

	public HtcIrData(int repeatCount, int frequency, int[] frame) {
		this.repeatCount = repeatCount;
		this.frequency = frequency;
		this.frame = frame;
	}

	/**
	 * How long sending the frame repeatCount times takes, in ms.
	 */
	public int getPeriod() {
		long cycles = 0;
		for (int count : frame) {
			cycles += count;
		}
		return (int) (cycles * repeatCount * 1000 / frequency);
	}

	@Override
	public String toString() {
		return frequency + " Hz x" + repeatCount + ": " + java.util.Arrays.toString(frame);
	}
}
