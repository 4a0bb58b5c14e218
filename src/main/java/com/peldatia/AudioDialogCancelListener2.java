/*
 * Cancel listener that clears showingTrackInfo on Audio68226 when its dialog is cancelled, marking
 * the track info dialog as no longer shown.
 */
package com.peldatia;

import android.content.DialogInterface;

final class AudioDialogCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio68226 audio;
	
	AudioDialogCancelListener2(Audio68226 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
