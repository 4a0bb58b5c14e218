package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache broadcasts are received but ignored; nothing in this class assigns activity.
 */
public class Audio68226$AudioCacheServiceReceiver	extends BroadcastReceiver
{
	Audio68226 activity;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// cache broadcasts need no handling here
	}
}
