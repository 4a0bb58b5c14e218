package com.peldatia;

/**
 * Shows dialog 2 with only the item's title and URL. Artist, album, year and stream status are
 * empty.
 */
final class TrackInfoUpdateRunnable implements Runnable
{
    TrackInfoUpdateRunnable(Audio68230 audio68230, AudioItem audioitem)
    {
        audio = audio68230;
        item = audioitem;
    }

    public void run()
    {
        audio.removeDialog(3);
        Audio68230.resetTrackInfoState(audio);
        // The view is refreshed here before the fields are filled in.
        Audio68230.updateTrackInfoView(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();
        Audio68230.prepareTrackInfo(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio68230 audio;
    final AudioItem item;
}
