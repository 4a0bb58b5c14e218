/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast. It leaves
 * pendingTask and pendingItem as they are.
 */
package com.peldatia;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
    final Audio68053 activity;

    ErrorToastRunnable(Audio68053 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
