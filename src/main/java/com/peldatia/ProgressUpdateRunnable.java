package com.peldatia;

final class ProgressUpdateRunnable
    implements Runnable
{
    ProgressUpdateRunnable(Audio68231 audio68231)
    {
        audio = audio68231;
    }

    public void run()
    {
        if (audio.audioService != null)
            if (audio.seekBar != null)
            {
                int i = audio.audioService.getCurrentPosition();
                // -1 means the service reports no position; the label then shows 0:00.
                if (i != -1)
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText(TimeFormat.formatTime(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText("0:00");
                }
                // Reposts itself once a second only while playing, so the chain ends when playback
                // stops.
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            } else
            {
                // Without a seek bar, progress updates are stopped.
                audio.timer.stop();
            }
    }

    final Audio68231 audio;
}
