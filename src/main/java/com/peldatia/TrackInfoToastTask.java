/*
 * Runnable for Audio68226 that removes the getting-track-info dialog and shows a long toast saying
 * track info could not be obtained.
 */
package com.peldatia;

import android.widget.Toast;

final class TrackInfoToastTask implements Runnable {
	final Audio68226 audio;
	
	TrackInfoToastTask(Audio68226 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(Audio68226.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
