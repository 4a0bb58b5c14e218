/*
 * Handles user seek-bar drags for Audio68230. The label shows the dragged time whenever the
 * service is bound, but the service seeks only if the activity's current playlist is the one
 * playing.
 */
package com.peldatia;

import android.widget.SeekBar;

final class SeekBarProgressListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{
    SeekBarProgressListener(Audio68230 audio)
    {
        this.audio = audio;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Changes not made by the user are skipped, so setting the progress from code never causes
        // a seek.
        if (fromUser && audio.audioService != null)
        {
            if (audio.isPlayingCurrentPlaylist())
                audio.audioService.seekTo(progress);
            audio.setCurrentTimeText(TimeFormat.formatTime(progress));
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    final Audio68230 audio;
}
