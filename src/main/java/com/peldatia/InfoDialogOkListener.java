/*
 * Clears the activity's showingTrackInfo flag on any button click of the info dialog, since which
 * is never checked.
 */
package com.peldatia;

import android.content.DialogInterface;

/**
 * Closing the track info dialog with OK ends showing it.
 */
final class InfoDialogOkListener implements DialogInterface.OnClickListener {
	final Audio68228 activity;

	InfoDialogOkListener(Audio68228 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
