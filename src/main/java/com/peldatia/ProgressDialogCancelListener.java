/*
 * Clears the activity's pending info look-up when its dialog is cancelled.
 */
package com.peldatia;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog cancels the track info look-up under way.
 */
final class ProgressDialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio68228 activity;

	ProgressDialogCancelListener(Audio68228 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task under way this has no effect, so a second cancel does nothing.
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			// The fields are cleared after cancelling so nothing later treats the item as still
			// waiting for info.
			activity.itemPendingInfo = null;
			activity.infoTask = null;
			activity.removeDialog(3);
		}
	}
}
