/*
 * On failure for Audio68235, removes dialog 3 and shows unable_to_get_track_info as a long toast;
 * infoLoadTask and pendingItem are left as they are.
 */
package com.peldatia;

import android.widget.Toast;

final class TrackInfoFailureToast implements Runnable {
    final Audio68235 activity;

    TrackInfoFailureToast(Audio68235 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
