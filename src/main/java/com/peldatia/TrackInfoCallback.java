package com.peldatia;

/**
 * Fills the track info fields from a lookup result, then replaces dialog 3 with dialog 2.
 */
final class TrackInfoCallback implements TrackInfoListener
{
    TrackInfoCallback(Audio68230 audio68230, AudioItem audioitem)
    {
        audio = audio68230;
        item = audioitem;
    }

    public void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left empty.
        if (trackinfo != null)
        {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTrackInfoItem = null;
        audio.showDialog(2);
    }

    final Audio68230 audio;
    final AudioItem item;
}
