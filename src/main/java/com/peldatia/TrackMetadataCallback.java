/*
 * Shows stream metadata for an item in dialog 2 after a load: it removes dialog 3, builds the
 * title and trackInfoShoutcast text from the metadata, blanks artist, album and year, and resets
 * the scroll.
 */
package com.peldatia;

final class TrackMetadataCallback implements MetadataListener {
    final Audio68235 activity;
    final AudioItem item;

    TrackMetadataCallback(Audio68235 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata streamMetadata) {
        this.activity.removeDialog(3);
        this.activity.infoLoadTask = null;
        // Null or empty metadata gives the plain item title and no status text; the check is by
        // reference, so only the object empty() returns counts as empty.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        } else {
            // Parts are joined with the platform line separator; a non-empty song title goes below
            // the item title after a blank line.
            String eol = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                this.activity.trackInfoTitle = this.item.getTitle() + eol + eol + streamMetadata.getSongTitle();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            // A non-zero stream status picks the online string, followed by lines for listeners,
            // peak, maximum and bitrate, each filled through getString format arguments.
            this.activity.trackInfoShoutcast = (streamMetadata.getStreamStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)) + eol + this.activity.getString(R.string.metadata_current_listeners, streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners()) + eol + this.activity.getString(R.string.metadata_peak_listeners, streamMetadata.getPeakListeners()) + eol + this.activity.getString(R.string.metadata_max_listeners, streamMetadata.getMaxListeners()) + eol + this.activity.getString(R.string.metadata_bitrate, streamMetadata.getBitrate());
        }
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingItem = null;
        this.activity.showDialog(2);
    }
}
