/*
 * Receives looked-up track details for an item, closes dialog 3, clears the task reference, copies
 * the title, artist, album and year into the activity's track-info fields and opens dialog 2.
 */
package com.peldatia;

final class MetadataUpdateCallback implements TrackInfoListener
{
    MetadataUpdateCallback(Audio68231 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    public final void onTrackInfoLoaded(TrackInfo trackInfo)
    {
        audio.removeDialog(3);
        audio.infoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings rather than null.
        if (trackInfo != null)
        {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // The stream text is cleared because this path has no stream metadata.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(2);
    }

    final Audio68231 audio;
    final AudioItem item;
}
