/*
 * Receives audio cache broadcasts for the activity; onReceive ignores every intent and changes no
 * state.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68235$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio68235 activity;
	
	@Override public void onReceive(Context context, Intent intent) {
	}
}
