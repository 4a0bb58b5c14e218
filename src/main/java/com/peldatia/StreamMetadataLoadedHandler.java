/*
 * Receives stream metadata for an item and fills the activity's track info fields from it, then
 * shows TRACK_INFO_DIALOG in place of GETTING_TRACK_INFO_DIALOG. Real metadata extends the title
 * and builds a multi-line status text. Artist, album and year are always cleared, and the
 * description comes from the item. Clearing infoLoadTask and pendingItem marks the load as done.
 */
package com.peldatia;

final class StreamMetadataLoadedHandler implements MetadataListener {
    final AudioItem item;
    final Audio68234 activity;

    StreamMetadataLoadedHandler(Audio68234 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        activity.removeDialog(Audio68234.GETTING_TRACK_INFO_DIALOG);
        activity.infoLoadTask = null;
        // StreamMetadata.empty() is compared by reference. Both it and null leave only the plain
        // title and empty Shoutcast text.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String eol = System.getProperty("line.separator");
            // A non-empty song title goes below the title after a blank line, so the text reads
            // "Title", "", then the song title.
            if (metadata.getSongTitle().length() > 0)
                activity.trackInfoTitle = item.getTitle() + eol + eol + metadata.getSongTitle();
            else
                activity.trackInfoTitle = item.getTitle();

            // Builds five lines joined by the system line separator: online or offline (any
            // non-zero status counts as online), current and unique listeners, peak, maximum, and
            // bitrate. Each line comes from a string resource filled with format arguments.
            activity.trackInfoShoutcast = (metadata.getStreamStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline)) + eol
                    + activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
                            metadata.getUniqueListeners()) + eol
                    + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + eol
                    + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + eol
                    + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        // The dialog opens scrolled to the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingItem = null;
        activity.showDialog(Audio68234.TRACK_INFO_DIALOG);
    }
}
