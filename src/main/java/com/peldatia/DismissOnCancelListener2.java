/*
 * Cancelling the dialog it is attached to clears Audio68234's showingTrackInfo, the flag
 * TrackInfoLoader sets before showing track info.
 */
package com.peldatia;

import android.content.DialogInterface;

final class DismissOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio68234 activity;

    DismissOnCancelListener2(Audio68234 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
