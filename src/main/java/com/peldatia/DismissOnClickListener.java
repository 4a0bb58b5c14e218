/*
 * Clicking any button of its dialog clears showingTrackInfo on the activity; the button id is
 * ignored.
 */
package com.peldatia;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
	final Audio68232 activity;
	DismissOnClickListener(final Audio68232 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		activity.showingTrackInfo = false;
	}
}
