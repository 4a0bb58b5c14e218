/*
 * Cancelling its dialog clears Audio68235's showingTrackInfo, which the track info runnables and
 * callbacks set before showDialog(2).
 */
package com.peldatia;

import android.content.DialogInterface;

final class DismissOnCancelListener22 implements DialogInterface.OnCancelListener {
    final Audio68235 activity;

    DismissOnCancelListener22(Audio68235 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
