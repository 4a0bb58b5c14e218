/*
 * Reacts only to user drags: it seeks the service when a playlist item is playing, and updates the
 * time label in every case.
 */
package com.peldatia;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio68053 activity;

    SeekBarListener(Audio68053 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress from ProgressRunnableA report fromUser as false, so they never loop
        // back into seekTo.
        if (!fromUser || activity.audioService == null)
            return;

        if (activity.isPlayingPlaylistItem())
            activity.audioService.seekTo(progress);

        // The label follows the drag even when no seek happens.
        activity.setCurrentTime(TimeFormat.formatTime(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
