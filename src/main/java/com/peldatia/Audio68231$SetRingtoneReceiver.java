/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Audio68231 screen;
 * both branches are empty, so neither outcome changes the screen.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68231$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio68231 activity;
		
	public Audio68231$SetRingtoneReceiver(Audio68231 activity) {
		super();
		this.activity = activity;
	}



	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if ("com.peldatia.SetRingtoneService.RINGTONE_SET".equals(action)){
    	}
		else if ("com.peldatia.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
