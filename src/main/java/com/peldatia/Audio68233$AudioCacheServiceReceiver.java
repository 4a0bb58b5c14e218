/*
 * Broadcast receiver with an activity field; its onReceive returns without reading the intent.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68233$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio68233 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
