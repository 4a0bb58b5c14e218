/*
 * Clears the activity's showingTrackInfo flag when the attached dialog is cancelled, marking the
 * track info as no longer shown.
 */
package com.peldatia;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio68233 activity;

    DialogCancelListener(Audio68233 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
