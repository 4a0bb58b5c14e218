/*
 * Any button click on the dialog clears showingTrackInfo, so the activity stops treating the info
 * dialog as shown.
 */
package com.peldatia;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio68053 activity;

    DialogClickListener(Audio68053 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
