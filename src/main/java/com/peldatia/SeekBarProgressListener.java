package com.peldatia;

import android.widget.SeekBar;

final class SeekBarProgressListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{
    SeekBarProgressListener(Audio68230 audio68230)
    {
        audio = audio68230;
    }

    public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Only changes made by the user act here. Calls to setProgress pass fromUser as false, so
        // progress updates never trigger a seek.
        if (flag && audio.audioService != null)
        {
            // The time label follows the drag even when another playlist is playing, but no seek
            // happens then.
            if (audio.isPlayingCurrentPlaylist())
                audio.audioService.seekTo(i);
            audio.setCurrentTimeText(TimeFormat.formatTime(i));
        }
    }

    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio68230 audio;
}
