/*
 * Receives the RINGTONE_SET and ERROR broadcasts of the ringtone service, for which the activity
 * registers it in onStart, and takes no action on either.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68232$SetRingtoneReceiver extends BroadcastReceiver {
final Audio68232 activity;
    
    public Audio68232$SetRingtoneReceiver(Audio68232 activity) {
		this.activity = activity;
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
