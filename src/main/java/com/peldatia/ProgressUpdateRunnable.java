/*
 * Copies the service's playback position to the seek bar and the elapsed-time label, then reposts
 * itself every second while playing, so the loop ends by itself once playback stops.
 */
package com.peldatia;

final class ProgressUpdateRunnable
    implements Runnable
{
    ProgressUpdateRunnable(Audio68231 audio)
    {
        this.audio = audio;
    }

    public void run()
    {
        if (audio.audioService != null)
            if (audio.seekBar != null)
            {
                int position = audio.audioService.getCurrentPosition();
                // A position of -1 is still passed to the bar, but the label shows 0:00 instead of
                // a formatted -1.
                if (position != -1)
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText(TimeFormat.formatTime(position));
                } else
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText("0:00");
                }
                // The repost uses the activity's progressUpdater rather than this instance.
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            } else
            {
                // Without a seek bar, the timer is stopped; without a service, nothing happens.
                audio.timer.stop();
            }
    }

    final Audio68231 audio;
}
