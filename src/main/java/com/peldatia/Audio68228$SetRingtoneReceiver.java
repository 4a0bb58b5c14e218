/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity, and changes
 * no activity or view state for either action.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68228$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Assigned once by the constructor; onReceive does not read it.
     */
    final Audio68228 activity;

    public Audio68228$SetRingtoneReceiver(Audio68228 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.peldatia.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.peldatia.SetRingtoneService.ERROR".equals(action);
        }
    }
}
