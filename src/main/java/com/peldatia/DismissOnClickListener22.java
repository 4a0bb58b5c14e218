/*
 * Any button click in its dialog clears Audio68235's showingTrackInfo; the which argument is
 * ignored, so every button resets it.
 */
package com.peldatia;

import android.content.DialogInterface;

final class DismissOnClickListener22 implements DialogInterface.OnClickListener {
    final Audio68235 activity;

    DismissOnClickListener22(Audio68235 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.showingTrackInfo = false;
    }
}
