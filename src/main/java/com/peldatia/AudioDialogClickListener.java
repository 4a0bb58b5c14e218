/*
 * Click listener that clears showingTrackInfo on Audio68117 for any button pressed, whatever the
 * value of which.
 */
package com.peldatia;

import android.content.DialogInterface;

final class AudioDialogClickListener implements DialogInterface.OnClickListener {
	final Audio68117 audio;
	
	AudioDialogClickListener(Audio68117 audio) {
		this.audio = audio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
