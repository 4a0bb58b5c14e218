/*
 * Matches the SetRingtoneService RINGTONE_SET and ERROR broadcasts for the screen that registers
 * it in onStart and unregisters it in onStop.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for SetRingtoneService results.
 */
public class Audio68117$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio68117 activity;

	public Audio68117$SetRingtoneReceiver(Audio68117 a) {
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if ("com.peldatia.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.peldatia.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}

