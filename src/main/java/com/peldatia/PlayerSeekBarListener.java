package com.peldatia;

import android.widget.SeekBar;

final class PlayerSeekBarListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{
    PlayerSeekBarListener(Audio68231 audio68231)
    {
        audio = audio68231;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Only changes made by the user act here. Calls to setProgress pass fromUser as false, so
        // progress updates never trigger a seek.
        if (flag && audio.audioService != null)
        {
            // The time label follows the drag even when this playlist is not the one playing, but
            // no seek happens then.
            if (audio.isPlayingPlaylist())
                audio.audioService.seekTo(i);
            audio.setCurrentTimeText(TimeFormat.formatTime(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio68231 audio;
}
