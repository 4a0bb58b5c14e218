/*
 * Receives a finished stream metadata look-up for one item and turns it into the text of
 * Audio68230's track info dialog, writing the activity's trackInfo fields before it swaps the
 * progress dialog for the info dialog. The title always begins with the item's title and gains the
 * song title after a blank line when that is non-empty. The status, listener, peak, maximum and
 * bitrate lines are built only when metadata is non-null and is not the very instance
 * StreamMetadata.empty() returns. Artist, album and year are always blanked, and the scroll offset
 * is reset to the top.
 */
package com.peldatia;

/**
 * Fills the track info dialog with a live stream's status, or its title alone without one.
 */
final class ArtCallback implements MetadataListener {
	final Audio68230 audio;
	final AudioItem item;

	ArtCallback(Audio68230 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(StreamMetadata metadata) {
		audio.removeDialog(Audio68230.GETTING_TRACK_INFO_DIALOG);
		audio.trackInfoTask = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoShoutcast = "";
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			String eol = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + eol + eol + metadata.getSongTitle();
			}
			audio.trackInfoShoutcast = audio.getString((metadata.getStreamStatus() != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline) + eol
				+ audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + eol
				+ audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + eol
				+ audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + eol
				+ audio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.pendingTrackInfoItem = null;
		audio.showDialog(Audio68230.TRACK_INFO_DIALOG);
	}
}
