/*
 * Listener called when a track's tag read ends, with a TrackInfo or null, that writes the results
 * into the activity's track-info fields before showing the info dialog.
 */
package com.peldatia;

/**
 * Fills the track info dialog with the tags that were read, or the title alone without them.
 */
final class InfoCallback2 implements TrackInfoListener {
	final Audio68228 activity;
	final AudioItem item;

	InfoCallback2(Audio68228 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo info) {
		activity.removeDialog(3);
		activity.infoTask = null;
		activity.trackInfoTitle = item.getTitle();
		// Null info becomes empty tags, the shoutcast field is always blank here, and the scroll
		// position starts at the top.
		activity.trackInfoArtist = (info != null) ? info.getArtist() : "";
		activity.trackInfoAlbum = (info != null) ? info.getAlbum() : "";
		activity.trackInfoYear = (info != null) ? info.getYear() : "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.itemPendingInfo = null;
		activity.showDialog(2);
	}
}
