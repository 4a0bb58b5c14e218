package com.peldatia;

/**
 * Fills the track info dialog with stream metadata, or only the title when none is available.
 */
final class StreamInfoHandlerB implements MetadataListener {
    final Audio68117 activity;
    final AudioItem item;

    StreamInfoHandlerB(Audio68117 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        // The progress dialog goes away and loadTrackInfoTask is cleared before any field is
        // filled.
        activity.removeDialog(3);
        activity.loadTrackInfoTask = null;

        // Equality with StreamMetadata.empty() is by reference, so it matches only that instance.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            String eol = System.getProperty("line.separator");

            // A song title is added after a blank line. For example, item "X" with song "Y" gives
            // "X", an empty line, then "Y".
            if (metadata.getSongTitle().length() > 0)
                activity.trackInfoTitle = item.getTitle() + eol + eol + metadata.getSongTitle();
            else
                activity.trackInfoTitle = item.getTitle();

            // Any nonzero stream status counts as online.
            String status = metadata.getStreamStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline);
            // Builds five lines: status, current and unique listeners, peak, maximum and bitrate,
            // joined by the separator with none at the end.
            activity.trackInfoShoutcast = status + eol
                                  + activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + eol
                                  + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + eol
                                  + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + eol
                                  + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }

        // Artist, album and year are always blanked here, on both branches.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();

        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // pendingItem is cleared only here at the end, whereas the task reference is cleared at
        // the start.
        activity.pendingItem = null;
        // Dialog 2 is shown last, after every field it reads has been set.
        activity.showDialog(2);
    }
}
