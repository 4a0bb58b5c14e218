package com.peldatia;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button press. The button pressed is ignored.
 */
final class DismissOnClickListener22 implements DialogInterface.OnClickListener {
    final Audio68235 activity;

    DismissOnClickListener22(Audio68235 audio68235) {
        this.activity = audio68235;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.showingTrackInfo = false;
    }
}
