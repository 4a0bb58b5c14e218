package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the two SetRingtoneService result actions registered in onStart; neither one changes
 * the activity.
 */
public class Audio68230$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio68230 activity;

	public Audio68230$SetRingtoneReceiver(final Audio68230 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		if ("com.peldatia.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do once the ringtone has been set.
		} else if ("com.peldatia.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not reported here.
		}
	}

}
