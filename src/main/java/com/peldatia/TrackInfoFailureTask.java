/*
 * Ends a failed track info load: removes GETTING_TRACK_INFO_DIALOG and shows the
 * unable_to_get_track_info string as a long toast.
 */
package com.peldatia;

final class TrackInfoFailureTask implements Runnable {
    final Audio68234 activity;

    TrackInfoFailureTask(Audio68234 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Audio68234.GETTING_TRACK_INFO_DIALOG);
        android.widget.Toast.makeText(this.activity, R.string.unable_to_get_track_info, android.widget.Toast.LENGTH_LONG).show();
    }
}
