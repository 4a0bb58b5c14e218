/*
 * A broadcast receiver holding an activity field; its onReceive takes no action on any intent.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68232$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio68232 activity;
    
    @Override
    public void onReceive(Context receiverContext, Intent intent) {
    }
}
