/*
 * Cancel listener that clears showingTrackInfo on Audio68117 when its dialog is cancelled, marking
 * the track info dialog as no longer shown.
 */
package com.peldatia;

import android.content.DialogInterface;

final class AudioDialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio68117 audio;
	
	AudioDialogCancelListener(Audio68117 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
