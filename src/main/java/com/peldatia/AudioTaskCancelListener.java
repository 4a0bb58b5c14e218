/*
 * Cancel listener for Audio68117 that stops a running track info load: it calls cancel(true),
 * drops the pending item and the task, and removes dialog 3.
 */
package com.peldatia;

import android.content.DialogInterface;

final class AudioTaskCancelListener implements DialogInterface.OnCancelListener {
	final Audio68117 audio;
	
	AudioTaskCancelListener(Audio68117 audio) {
		this.audio = audio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(audio.loadTrackInfoTask != null) {
			audio.loadTrackInfoTask.cancel(true);
			audio.pendingItem = null;
			audio.loadTrackInfoTask = null;
			audio.removeDialog(3);
		}
	}
}
