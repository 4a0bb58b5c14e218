/*
 * A broadcast receiver for the Audio68231 screen whose onReceive ignores every broadcast it gets.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68231$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio68231 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
