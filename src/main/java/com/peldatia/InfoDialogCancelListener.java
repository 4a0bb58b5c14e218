/*
 * Clears the activity's showingTrackInfo flag when the info dialog is cancelled, as by the back
 * key.
 */
package com.peldatia;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog ends showing it.
 */
final class InfoDialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio68228 activity;

	InfoDialogCancelListener(Audio68228 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
