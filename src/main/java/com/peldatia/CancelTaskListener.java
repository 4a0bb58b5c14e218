/*
 * Cancelling the dialog aborts any pending task with interruption, clears the pending item and
 * task, and removes dialog 3. With no pending task, it does nothing.
 */
package com.peldatia;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio68053 activity;

    CancelTaskListener(Audio68053 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.pendingTask != null) {
            activity.pendingTask.cancel(true);
            activity.pendingItem = null;
            activity.pendingTask = null;
            activity.removeDialog(3);
        }
    }
}
