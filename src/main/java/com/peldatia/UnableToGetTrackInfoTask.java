/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; the load fields
 * are left as they are.
 */
package com.peldatia;

import android.widget.Toast;

final class UnableToGetTrackInfoTask implements Runnable {
    final Audio68233 activity;

    UnableToGetTrackInfoTask(Audio68233 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
