package shadows;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the phone's IR emitter, a device's, as a Robolectric shadow (Robolectric has none):
 * it has an emitter and keeps each transmission for runs and tests to read.
 */
@Implements(ConsumerIrManager.class)
public class ShadowConsumerIrManager {
	public record Sent(int frequency, int[] pattern) {}

	public static final List<Sent> sent = Collections.synchronizedList(new ArrayList<Sent>());

	@Implementation
	protected void __constructor__(Context context) {
	}

	@Implementation
	protected boolean hasIrEmitter() {
		return true;
	}

	@Implementation
	protected void transmit(int carrierFrequency, int[] pattern) {
		sent.add(new Sent(carrierFrequency, pattern));
	}
}
