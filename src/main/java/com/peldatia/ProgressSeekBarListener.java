package com.peldatia;

import android.widget.SeekBar;

final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio68233 activity;

    ProgressSeekBarListener(Audio68233 activity1) {
        activity = activity1;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // Only user drags act, and progress set from code is ignored. The time label always
        // follows the drag, but seeking happens only while the playlist is playing.
        if (flag && activity.audioService != null) {
            if (activity.isPlaylistPlaying())
                activity.audioService.seekTo(i);
            activity.setCurrentTime(TimeFormat.formatTime(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
