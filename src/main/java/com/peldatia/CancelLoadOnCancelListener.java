package com.peldatia;

import android.content.DialogInterface;

/**
 * Cancelling the dialog stops a pending info load, allowing interruption, and clears the task. It
 * does nothing if no load is pending.
 */
final class CancelLoadOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio68234 activity;

    CancelLoadOnCancelListener(Audio68234 audio68234) {
        this.activity = audio68234;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.infoLoadTask != null) {
            this.activity.infoLoadTask.cancel(true);
            this.activity.pendingItem = null;
            this.activity.infoLoadTask = null;
            this.activity.removeDialog(3);
        }
    }
}
