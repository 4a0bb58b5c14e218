/*
 * Turns stream metadata for one item into the info dialog. The progress dialog and finished task
 * are dropped first, then the title and a multi-line status text are composed, and showDialog runs
 * last once every trackInfo field is set.
 */
package com.peldatia;

final class MetadataResultHandler implements MetadataListener {
	final Audio68232 activity;
	final AudioItem item;
	MetadataResultHandler(final Audio68232 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(final StreamMetadata metadata) {
		activity.removeDialog(Audio68232.DIALOG_GETTING_TRACK_INFO);
        activity.trackInfoTask = null;
        
        // Null or empty metadata: just use the item title
        if (metadata == null || metadata == StreamMetadata.empty()) {
        	activity.trackInfoTitle = item.getTitle();
        	activity.trackInfoShoutcast = "";
        }
        else {
        	// Lines are joined with the platform line separator.
        	final String endl = System.getProperty("line.separator");
        	if (metadata.getSongTitle().length() > 0)
        	{
	        	StringBuilder sb = new StringBuilder();
	        	sb.append(item.getTitle());
	        	sb.append(endl);
	        	sb.append(endl);
	        	sb.append(metadata.getSongTitle());
	        	// Example: item title Radio and song title Tune give Radio, two separators, then
	        	// Tune, so a blank line parts them; an empty song title keeps the item title
	        	// alone.
	        	activity.trackInfoTitle = sb.toString();
        	}
        	else
        	{
        		activity.trackInfoTitle = item.getTitle();
        	}
        	
        	
        	StringBuilder sb = new StringBuilder();
        	// Any nonzero stream status counts as online, zero as offline.
        	sb.append(metadata.getStreamStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline));
        	sb.append(endl);
        	// Current and unique listeners share one line; peak, max and bitrate each get their
        	// own, with no separator after the last.
        	sb.append(activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
        	sb.append(endl);
        	sb.append(activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
        	sb.append(endl);
        	sb.append(activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
        	sb.append(endl);
        	sb.append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()));
        	activity.trackInfoShoutcast = sb.toString();
        }
        
        // Artist, album and year are blanked on every path, since the metadata supplies none.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackInfoItem = null;
        activity.showDialog(Audio68232.DIALOG_TRACK_INFO);
	}
}
