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

    public void onTrackInfo(TrackInfo trackinfo)
    {
        audio.removeDialog(3);
        Audio68230.resetTrackInfoState(audio);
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
        audio.trackInfoUrl = item.getUrl();
        Audio68230.prepareTrackInfo(audio);
        audio.showingTrackInfo = true;
        Audio68230.updateTrackInfoView(audio);
        audio.showDialog(2);
    }

    final Audio68230 audio;
    final AudioItem item;
}
