/*
 * Listens for the ringtone service's result broadcasts for the activity it was built with;
 * onReceive reads the action and changes no activity state.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68235$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio68235 activity;
	
	public Audio68235$SetRingtoneReceiver(Audio68235 inActivity) {
		super();
		activity = inActivity;
	}

	@Override public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		// Neither result is reported to the user.
		if (!"com.peldatia.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.peldatia.SetRingtoneService.ERROR".equals(action);
		}
	}
}
