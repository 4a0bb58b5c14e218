/*
 * Cancelling the dialog this listener is attached to clears showingTrackInfo on the activity.
 */
package com.peldatia;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
	final Audio68232 activity;
	DismissOnCancelListener(final Audio68232 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
