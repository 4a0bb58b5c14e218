/*
 * Cancelling the loading dialog stops a running track info task with interruption, forgets the
 * task and its pending item and removes the dialog; with no task running, nothing happens.
 */
package com.peldatia;

import android.content.DialogInterface;

final class CancelMetadataListener implements DialogInterface.OnCancelListener {
	final Audio68232 activity;
	CancelMetadataListener(final Audio68232 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Cancel task and dismiss
    	if (activity.trackInfoTask != null) {
    		activity.trackInfoTask.cancel(true);
    		activity.pendingTrackInfoItem = null;
    		activity.trackInfoTask = null;
        	activity.removeDialog(Audio68232.DIALOG_GETTING_TRACK_INFO);
    	}
	}
}
