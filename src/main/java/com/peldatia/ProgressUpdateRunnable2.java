/*
 * Copies the service's position to the seek bar and time text and, while playing, posts
 * activity.progressUpdater again after 1000 ms; without a seek bar it calls updatePlayerUi,
 * without a service nothing.
 */
package com.peldatia;

final class ProgressUpdateRunnable2 implements Runnable {
	final Audio68232 activity;
	ProgressUpdateRunnable2(final Audio68232 activity) {
		this.activity = activity;
	}
	
    @Override
    public final void run() {
    	if (activity.audioService != null) {
	    	int position;
	    	if (activity.seekBar != null) {
	    		position = activity.audioService.getCurrentPosition();
	    		// A position of -1 still goes to the seek bar, but the text shows 0:00.
	    		if (position != -1) {
	    			activity.seekBar.setProgress(position);
			    	activity.setCurrentTimeText(TimeFormat.formatTime(position));
	    		}
	    		else {
	    			activity.seekBar.setProgress(position);
	    			activity.setCurrentTimeText("0:00");
	    		}
		    	
	    		if (activity.audioService.isPlaying()) {
	    			activity.seekBar.postDelayed(activity.progressUpdater, 1000);
	    		}
	    	}
	    	else {
	    		activity.updatePlayerUi();
	    	}
    	}
    }
}
