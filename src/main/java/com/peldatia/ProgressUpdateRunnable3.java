package com.peldatia;

final class ProgressUpdateRunnable3 implements Runnable {
    final Audio68234 activity;

    ProgressUpdateRunnable3(Audio68234 activity1) {
        activity = activity1;
    }

    @Override
    public final void run() {
        if (activity.audioService != null)
            if (activity.seekBar != null) {
                int i = activity.audioService.getCurrentPosition();
                // A position of -1 shows "0:00" instead of a formatted time, while the bar is
                // still given -1.
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime(TimeFormat.formatTime(i));
                } else {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime("0:00");
                }
                // Reschedules itself every second only while playing. The loop ends on pause or
                // stop and has to be posted again to resume.
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            } else {
                activity.updateSeekBar();
            }
    }
}
