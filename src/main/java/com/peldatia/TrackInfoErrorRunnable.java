/*
 * Removes the track info progress dialog and shows the unable_to_get_track_info string as a long
 * toast.
 */
package com.peldatia;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Audio68232 activity;
	TrackInfoErrorRunnable(final Audio68232 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(Audio68232.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
