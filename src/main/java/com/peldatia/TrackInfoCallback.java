/*
 * Receives looked-up details for an item in Audio68230. It closes the progress dialog, clears the
 * task and pending item, fills the track-info fields and opens the track-info dialog.
 */
package com.peldatia;

final class TrackInfoCallback implements TrackInfoListener
{
    TrackInfoCallback(Audio68230 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    public void onTrackInfoLoaded(TrackInfo trackInfo)
    {
        audio.removeDialog(Audio68230.GETTING_TRACK_INFO_DIALOG);
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // Null details give empty strings for artist, album and year, so none of them is left null
        // or holding an earlier item's value.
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
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Each new item's details start scrolled to the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTrackInfoItem = null;
        audio.showDialog(Audio68230.TRACK_INFO_DIALOG);
    }

    final Audio68230 audio;
    final AudioItem item;
}
