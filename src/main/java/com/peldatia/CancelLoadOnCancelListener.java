/*
 * Cancelling the dialog stops the track-info task, allowing interruption. It clears pendingItem
 * and infoLoadTask and removes GETTING_TRACK_INFO_DIALOG so showDialog builds it afresh; with no
 * task set it does nothing.
 */
package com.peldatia;

import android.content.DialogInterface;

final class CancelLoadOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio68234 activity;

    CancelLoadOnCancelListener(Audio68234 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.infoLoadTask != null) {
            this.activity.infoLoadTask.cancel(true);
            this.activity.pendingItem = null;
            this.activity.infoLoadTask = null;
            this.activity.removeDialog(Audio68234.GETTING_TRACK_INFO_DIALOG);
        }
    }
}
