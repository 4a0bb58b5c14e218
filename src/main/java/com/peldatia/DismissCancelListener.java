/*
 * Cancelling the dialog, for example with the back key, clears showingTrackInfo, just as a button
 * click does.
 */
package com.peldatia;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio68053 activity;

    DismissCancelListener(Audio68053 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
