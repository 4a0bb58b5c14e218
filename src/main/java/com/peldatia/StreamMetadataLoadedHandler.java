package com.peldatia;

/**
 * Fills the info dialog for a stream from its Shoutcast metadata and then shows it.
 */
final class StreamMetadataLoadedHandler implements MetadataListener {
    final AudioItem item;
    final Audio68234 activity;

    StreamMetadataLoadedHandler(Audio68234 activity1, AudioItem item1) {
        activity = activity1;
        item = item1;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata streammetadata) {
        activity.removeDialog(3);
        activity.infoLoadTask = null;
        // emptyMetadata() is compared by reference. Both it and null leave only the plain title
        // and empty Shoutcast text.
        if (streammetadata != null && streammetadata != StreamMetadata.empty()) {
            String s = System.getProperty("line.separator");
            // A non-empty description goes below the title after a blank line, so the text reads
            // "Title", "", then the description.
            if (streammetadata.getSongTitle().length() > 0)
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s)
                        .append(streammetadata.getSongTitle()).toString();
            else
                activity.trackInfoTitle = item.getTitle();

            // Builds five lines joined by the platform line separator: online or offline status,
            // current and total listeners, peak, max and bitrate. Any non-zero status counts as
            // online.
            activity.trackInfoShoutcast = (new StringBuilder())
                    .append(streammetadata.getStreamStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline)).append(s)
                    .append(activity
                            .getString(R.string.metadata_current_listeners, streammetadata.getCurrentListeners(),
                                    streammetadata.getUniqueListeners())).append(s)
                    .append(activity.getString(R.string.metadata_peak_listeners, streammetadata.getPeakListeners()))
                    .append(s)
                    .append(activity.getString(R.string.metadata_max_listeners, streammetadata.getMaxListeners()))
                    .append(s)
                    .append(activity.getString(R.string.metadata_bitrate, streammetadata.getBitrate())).toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        // Tag fields are always cleared for streams, whatever metadata arrived.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingItem = null;
        activity.showDialog(2);
    }
}
