/*
 * Takes the stream status when it arrives, clears the pending look-up, fills the activity's track
 * info fields and shows dialog 2.
 */
package com.peldatia;

/**
 * Fills the track info dialog with a live stream's status, or its title alone without one.
 */
final class UrlInfoCallback implements MetadataListener {
	final Audio68228 activity;
	final AudioItem item;

	UrlInfoCallback(Audio68228 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(StreamMetadata metadata) {
		// Dialog 3 is removed and infoTask cleared first, so ProgressDialogCancelListener finds
		// nothing left to cancel.
		activity.removeDialog(3);
		activity.infoTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoShoutcast = "";
		// Empty is tested by identity, which works because parse and StreamInfoTask only return
		// the one shared instance.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			String eol = System.getProperty("line.separator");
			// A song line is added only when the page named one; a blank title keeps just the
			// item's title.
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + eol + eol + metadata.getSongTitle();
			}
			// A stream status of 0 reads as offline, any other value as online.
			activity.trackInfoShoutcast = activity.getString((metadata.getStreamStatus() != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline) + eol
				+ activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + eol
				+ activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + eol
				+ activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + eol
				+ activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		// A stream has no tags, so artist, album and year are blanked, replacing any left from the
		// last item shown.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.itemPendingInfo = null;
		activity.showDialog(2);
	}
}
