package com.peldatia;

/**
 * Shows the info dialog with only the item's title and description, without any lookup.
 */
final class ShowTrackInfoRunnable implements Runnable {
	final Audio68232 activity;
	final AudioItem item;
	ShowTrackInfoRunnable(final Audio68232 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
        activity.removeDialog(Audio68232.DIALOG_GETTING_TRACK_INFO);
        activity.trackInfoTask = null;
		// No track is pending any more; the dialog shows the item's own fields.
		activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(Audio68232.DIALOG_TRACK_INFO);
	}
}
