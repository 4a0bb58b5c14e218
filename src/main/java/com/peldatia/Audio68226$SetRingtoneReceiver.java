/*
 * Receives the success and error broadcasts that the activity registers for when a track is set as
 * ringtone, notification sound or alarm sound, and takes no action on either; refused requests are
 * reported by the activity's own toasts.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68226$SetRingtoneReceiver	extends BroadcastReceiver
{
	final Audio68226 activity;

	public Audio68226$SetRingtoneReceiver(Audio68226 activity)
	{
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.peldatia.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// nothing to do here
		}
		else if ("com.peldatia.SetRingtoneService.ERROR".equals(action)) {
			// nothing to do here
		}
	}

}
