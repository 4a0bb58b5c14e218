/*
 * Click listener that clears showingTrackInfo on Audio68226 for any button pressed, whatever the
 * value of which.
 */
package com.peldatia;

import android.content.DialogInterface;

final class AudioDialogClickListener2 implements DialogInterface.OnClickListener {
	final Audio68226 audio;
	
	AudioDialogClickListener2(Audio68226 audio) {
		this.audio = audio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
