/*
 * Handles user drags on the seek bar. The time label always follows the thumb, but the service
 * seeks only when the activity reports that its playlist is the one playing.
 */
package com.peldatia;

import android.widget.SeekBar;

final class PlayerSeekBarListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{
    PlayerSeekBarListener(Audio68231 audio)
    {
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Progress set from code (fromUser false) is ignored, so the periodic progress updater
        // cannot trigger a seek.
        if (fromUser && audio.audioService != null)
        {
            if (audio.isPlayingPlaylist())
                audio.audioService.seekTo(progress);
            audio.setCurrentTimeText(TimeFormat.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    final Audio68231 audio;
}
