package com.peldatia;

/**
 * Closes dialog 3 and shows a long toast saying track info could not be loaded.
 */
final class TrackInfoFailureTask implements Runnable {
    final Audio68234 activity;

    TrackInfoFailureTask(Audio68234 audio68234) {
        this.activity = audio68234;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        android.widget.Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
