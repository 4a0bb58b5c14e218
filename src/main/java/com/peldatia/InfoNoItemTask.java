/*
 * Runnable that removes dialog id 3 and shows a long toast; unlike InfoErrorTask it leaves
 * infoTask, itemPendingInfo and the track-info fields as they are.
 */
package com.peldatia;

import android.widget.Toast;

/**
 * Ends a look-up that has no track and says the track info could not be had.
 */
final class InfoNoItemTask implements Runnable {
	final Audio68228 activity;

	InfoNoItemTask(Audio68228 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
