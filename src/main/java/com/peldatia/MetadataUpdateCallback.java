package com.peldatia;

/**
 * Fills the track info fields from a lookup result, then replaces dialog 3 with dialog 2.
 */
final class MetadataUpdateCallback implements TrackInfoListener
{
    MetadataUpdateCallback(Audio68231 audio68231, AudioItem audioitem)
    {
        audio = audio68231;
        item = audioitem;
    }

    public final void onTrackInfo(TrackInfo trackinfo)
    {
        audio.removeDialog(3);
        Audio68231.resetTrackInfoState(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year set to empty strings.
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
        Audio68231.prepareTrackInfo(audio);
        audio.showingTrackInfo = true;
        Audio68231.updateTrackInfoView(audio);
        audio.showDialog(2);
    }

    final Audio68231 audio;
    final AudioItem item;
}
