/*
 * Runnable for the activity that drops the pending look-up and fills the track-info fields from
 * the item alone, with blank tags and the scroll at the top, then shows the info dialog.
 */
package com.peldatia;

/**
 * Shows the track info dialog with the track's title alone when its file could not be opened.
 */
final class InfoErrorTask implements Runnable {
	final Audio68228 activity;
	final AudioItem item;

	InfoErrorTask(Audio68228 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.infoTask = null;
		activity.itemPendingInfo = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		// Set before showDialog, as in InfoCallback2.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
