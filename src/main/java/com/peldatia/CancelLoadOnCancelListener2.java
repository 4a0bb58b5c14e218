/*
 * For Audio68235, cancelling the dialog stops the running info task, allowing interruption, clears
 * pendingItem and infoLoadTask and removes dialog 3; with no task set nothing happens.
 */
package com.peldatia;

import android.content.DialogInterface;

final class CancelLoadOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio68235 activity;

    CancelLoadOnCancelListener2(Audio68235 activity) {
        this.activity = activity;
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
