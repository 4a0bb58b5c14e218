/*
 * Reacts only to user drags of the seek bar. It seeks the service when the activity's playlist is
 * playing, and in either case sets the time label to the dragged position. Touch start and stop do
 * nothing.
 */
package com.peldatia;

import android.widget.SeekBar;

final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio68233 activity;

    ProgressSeekBarListener(Audio68233 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlaylistPlaying())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormat.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
