/*
 * Accepts any broadcast and takes no action, because onReceive has an empty body.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68228$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio68228 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
