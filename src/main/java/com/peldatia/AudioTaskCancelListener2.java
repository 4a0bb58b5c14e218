/*
 * Cancel listener for Audio68226: if a track info load is running, it is cancelled with
 * cancel(true), the pending item and the task are cleared, and the getting-track-info dialog is
 * removed.
 */
package com.peldatia;

import android.content.DialogInterface;

final class AudioTaskCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio68226 audio;
	
	AudioTaskCancelListener2(Audio68226 audio) {
		this.audio = audio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(audio.trackInfoLoadTask != null) {
			audio.trackInfoLoadTask.cancel(true);
			audio.trackInfoItem = null;
			audio.trackInfoLoadTask = null;
			audio.removeDialog(Audio68226.DIALOG_GETTING_TRACK_INFO);
		}
	}
}
