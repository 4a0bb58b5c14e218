/*
 * Runnable for Audio68117 that removes dialog 3 and shows a long toast saying track info could not
 * be obtained.
 */
package com.peldatia;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Audio68117 audio;
	
	TrackInfoErrorTask(Audio68117 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
