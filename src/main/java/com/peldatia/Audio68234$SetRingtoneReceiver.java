/*
 * Receives the ringtone-setting service's RINGTONE_SET and ERROR broadcasts for the Audio68234
 * activity it was built with. The activity registers it in onStart and unregisters it in onStop.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for SetRingtoneService results.
 */
public class Audio68234$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio68234 activity;
	
	public Audio68234$SetRingtoneReceiver(Audio68234 inActivity) {
		super();
		activity = inActivity;
	}

	@Override public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if (!"com.peldatia.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.peldatia.SetRingtoneService.ERROR".equals(action);
		}
	}
}
