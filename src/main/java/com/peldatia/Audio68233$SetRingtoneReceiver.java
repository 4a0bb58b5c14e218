/*
 * Broadcast receiver registered by Audio68233.onStart for ringtone-set and ringtone-error
 * broadcasts; it keeps the activity reference and its onReceive takes no action.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68233$SetRingtoneReceiver extends BroadcastReceiver {
		
		final Audio68233 activity;
		
		public Audio68233$SetRingtoneReceiver(Audio68233 receiver) {
			activity = receiver;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
		}
		
	}
