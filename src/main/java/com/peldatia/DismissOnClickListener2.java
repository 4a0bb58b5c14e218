/*
 * Any button click in its dialog, whatever the which value, clears Audio68234's showingTrackInfo,
 * matching what the cancel listener does.
 */
package com.peldatia;

import android.content.DialogInterface;

final class DismissOnClickListener2 implements DialogInterface.OnClickListener {
    final Audio68234 activity;

    DismissOnClickListener2(Audio68234 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.showingTrackInfo = false;
    }
}
