/*
 * Receives stream metadata for an item, closes dialog 3, clears the task reference, fills the
 * activity's track-info fields and opens dialog 2 to show them. With no metadata, the title is
 * only the item title and the stream text is empty. Otherwise the song title is appended after a
 * blank line and the stream text lists the stream's status and listener figures.
 */
package com.peldatia;

final class MetadataLoadedCallback implements MetadataListener
{
    MetadataLoadedCallback(Audio68231 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    public final void onMetadataLoaded(StreamMetadata metadata)
    {
        audio.removeDialog(3);
        audio.infoTask = null;
        // empty() is compared by reference, so only that exact instance counts as empty.
        if (metadata == null || metadata == StreamMetadata.empty())
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else
        {
            String separator = System.getProperty("line.separator");
            // For example, an item title "Radio" and a song "Tune" give "Radio", two line
            // separators, then "Tune". An empty song title leaves just "Radio".
            if (metadata.getSongTitle().length() > 0)
                audio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            else
                audio.trackInfoTitle = item.getTitle();
            // A nonzero stream status shows the online string and zero shows the offline string.
            // The five parts are joined by the platform line separator.
            audio.trackInfoShoutcast = (metadata.getStreamStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)) + separator
                + audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + separator
                + audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + separator
                + audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + separator
                + audio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        // Stream metadata has no artist, album or year, so these shared fields are blanked rather
        // than left holding another item's values.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        // Each new item's details start scrolled to the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(2);
    }

    final Audio68231 audio;
    final AudioItem item;
}
