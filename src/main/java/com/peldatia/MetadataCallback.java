/*
 * Callback that turns loaded stream metadata into the track info for Audio68226 and shows
 * DIALOG_TRACK_INFO, after removing the loading dialog and clearing the task and pending item.
 */
package com.peldatia;

final class MetadataCallback implements MetadataListener {
	final Audio68226 audio;
	final AudioItem item;
	
	MetadataCallback(Audio68226 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(StreamMetadata m) {
		audio.removeDialog(Audio68226.DIALOG_GETTING_TRACK_INFO);
		audio.trackInfoLoadTask = null;
		// Null, or the same instance as StreamMetadata.empty(), is compared by identity and means
		// no stream data, so only the item title is shown.
		if(m == null || m == StreamMetadata.empty()) {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		} else {
			String lineSeparator = System.getProperty("line.separator");
			// The song title is appended after a blank line when it is non-empty; for example,
			// title Radio and song Tune give Radio, an empty line, then Tune.
			if(m.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + m.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			String online, currentListeners, peakListeners, maxListeners, bitrate;
			// Any non-zero stream status counts as online; the five status lines are then joined
			// with the platform line separator.
			if(m.getStreamStatus() != 0) online = audio.getString(R.string.metadata_status_online);
			else online = audio.getString(R.string.metadata_status_offline);
			currentListeners = audio.getString(R.string.metadata_current_listeners, m.getCurrentListeners(), m.getUniqueListeners());
			peakListeners = audio.getString(R.string.metadata_peak_listeners, m.getPeakListeners());
			maxListeners = audio.getString(R.string.metadata_max_listeners, m.getMaxListeners());
			bitrate = audio.getString(R.string.metadata_bitrate, m.getBitrate());
			audio.trackInfoShoutcast = online + lineSeparator + currentListeners + lineSeparator + peakListeners + lineSeparator + maxListeners + lineSeparator + bitrate;
		}
		// Artist, album and year are always blanked here, since only the title and stream text
		// come from this metadata.
		audio.trackInfoArtist = audio.trackInfoAlbum = audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.trackInfoItem = null;
		audio.showDialog(Audio68226.DIALOG_TRACK_INFO);
	}
}
