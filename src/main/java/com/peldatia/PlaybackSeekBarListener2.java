/*
 * Applies user seek bar moves for Audio68235: seeks the player service and updates the time text;
 * touch start and stop are ignored.
 */
package com.peldatia;

import android.widget.SeekBar;

final class PlaybackSeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio68235 activity;

    PlaybackSeekBarListener2(Audio68235 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes count, so timer-driven setProgress calls don't loop back into seeks,
        // and nothing happens before the service is bound.
        if (fromUser && this.activity.audioService != null) {
            // The seek goes through only while this playlist is the one playing, but the shown
            // time always tracks the thumb.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(TimeFormat.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
