package com.htc.circontrol;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.htc.htcircontrol.HtcIrData;

import java.util.UUID;

/**
 * Stand-in for HTC's IR service, a device's. It starts only on an HTC device, logs each frame it
 * is given and answers each send with the "send done" message (what = 2) carrying its id as "RID".
 */
public class CIRControl {
	private static final String TAG = "CIRControl";
	private Handler handler;

	public CIRControl(Context context, Handler handler) {
		this.handler = handler;
	}

	public void start() {
		if (!"HTC".equalsIgnoreCase(Build.MANUFACTURER)) {
			throw new RuntimeException("HTC IR service not found");
		}
	}

	public UUID transmitIRCmd(HtcIrData data, boolean dropPrevious) {
		UUID rid = UUID.randomUUID();
		Log.i(TAG, "transmitIRCmd " + data);
		Message msg = handler.obtainMessage(2);
		Bundle bundle = new Bundle();
		bundle.putSerializable("RID", rid);
		msg.setData(bundle);
		handler.sendMessage(msg);
		return rid;
	}
}
