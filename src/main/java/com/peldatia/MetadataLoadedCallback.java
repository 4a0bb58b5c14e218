package com.peldatia;

/**
 * Fills track info from stream metadata, then replaces dialog 3 with dialog 2.
 */
final class MetadataLoadedCallback implements MetadataListener
{
    MetadataLoadedCallback(Audio68231 audio68231, AudioItem audioitem)
    {
        audio = audio68231;
        item = audioitem;
    }

    public final void onMetadataLoaded(StreamMetadata streammetadata)
    {
        audio.removeDialog(3);
        audio.infoTask = null;
        // Null or empty metadata gives just the item title and no status text.
        if (streammetadata == null || streammetadata == StreamMetadata.empty())
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else
        {
            String separator = System.getProperty("line.separator");
            // A song title is added after a blank line, e.g. "Station", separator, separator,
            // "Song"; with no song title only the item title is used.
            if (streammetadata.getSongTitle().length() > 0)
                audio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(streammetadata.getSongTitle()).toString();
            else
                audio.trackInfoTitle = item.getTitle();
            // Five lines joined by the platform line separator: online or offline (any nonzero
            // status counts as online), current and unique listeners, peak listeners, max
            // listeners and bitrate.
            audio.trackInfoShoutcast = (new StringBuilder()).append(streammetadata.getStreamStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)).append(separator).append(audio.getString(R.string.metadata_current_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
                })).append(separator).append(audio.getString(R.string.metadata_peak_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getPeakListeners())
                })).append(separator).append(audio.getString(R.string.metadata_max_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getMaxListeners())
                })).append(separator).append(audio.getString(R.string.metadata_bitrate, new Object[] {
                    Integer.valueOf(streammetadata.getBitrate())
                })).toString();
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(2);
    }

    final Audio68231 audio;
    final AudioItem item;
}
