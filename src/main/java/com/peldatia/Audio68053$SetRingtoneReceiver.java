package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for SetRingtoneService results. Both success and error broadcasts arrive here but change
 * nothing on screen.
 */
public class Audio68053$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio68053 activity;

	public Audio68053$SetRingtoneReceiver(Audio68053 a) {
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if ("com.peldatia.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to show once the ringtone is set
		}
		else if ("com.peldatia.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not shown here
		}
	}
}
