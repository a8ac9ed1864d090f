package models;

import java.util.ArrayList;

//The TV power codes that the off button sweeps, in the order of MainActivity.frequencies
public class Codes {
	/**
	 * One on/off pattern per code, in carrier cycles (counts), starting with "on". Entry i is
	 * sent at MainActivity.frequencies[i], and its counts are for that carrier.
	 */
	private ArrayList<int[]> codes = new ArrayList<int[]>();

	public Codes() {
		// NEC, address 0x04, command 0x08: LG TV power (38461 Hz)
		codes.add(new int[] {346,173,22,22,22,22,22,65,22,22,22,22,22,22,22,22,22,22,22,65,22,65,22,22,22,65,22,65,22,65,22,65,22,65,22,22,22,22,22,22,22,65,22,22,22,22,22,22,22,22,22,65,22,65,22,65,22,22,22,65,22,65,22,65,22,65,22});
		// Samsung32, address 0x07, command 0x02: Samsung TV power (38709 Hz)
		codes.add(new int[] {174,174,22,65,22,65,22,65,22,22,22,22,22,22,22,22,22,22,22,65,22,65,22,65,22,22,22,22,22,22,22,22,22,22,22,22,22,65,22,22,22,22,22,22,22,22,22,22,22,22,22,65,22,22,22,65,22,65,22,65,22,65,22,65,22,65,22});
		// NEC, address 0x40, command 0x12: Toshiba TV power (38461 Hz)
		codes.add(new int[] {346,173,22,22,22,22,22,22,22,22,22,22,22,22,22,65,22,22,22,65,22,65,22,65,22,65,22,65,22,65,22,22,22,65,22,22,22,65,22,22,22,22,22,65,22,22,22,22,22,22,22,65,22,22,22,65,22,65,22,22,22,65,22,65,22,65,22});
	}

	public ArrayList<int[]> getCodes() {
		return codes;
	}

	/**
	 * The string that Samsung's irda write_irsend takes: the frequency, then each count,
	 * comma-separated.
	 */
	public static String codeToString(int[] code, int frequency) {
		StringBuilder s = new StringBuilder(String.valueOf(frequency));
		for (int i = 0; i < code.length; i++) {
			s.append(',').append(code[i]);
		}
		return s.toString();
	}

	/**
	 * How long the pattern lasts, in whole ms, reading the counts at 38 kHz: 26 µs a cycle.
	 */
	public static int calculatePeriod(int[] code) {
		int cycles = 0;
		for (int i = 0; i < code.length; i++) {
			cycles += code[i];
		}
		return cycles * 26 / 1000;
	}
}
