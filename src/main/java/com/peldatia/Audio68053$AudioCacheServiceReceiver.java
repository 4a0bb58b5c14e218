/*
 * Broadcast receiver for audio cache events that keeps an activity reference and takes no action
 * on any broadcast.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68053$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio68053 activity;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Cache broadcasts need no handling here
	}
}
