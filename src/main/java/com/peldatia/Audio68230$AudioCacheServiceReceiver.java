/*
 * Receiver whose onReceive ignores every intent it gets; its activity field is not read here.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68230$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio68230 activity;

	@Override
	public void onReceive(final Context context, final Intent intent) {
	}

}
