package com.peldatia;

/**
 * Shows dialog 2 with only the item's title and URL; the other track info fields are empty.
 */
final class MetadataUpdateRunnable implements Runnable
{
    MetadataUpdateRunnable(Audio68231 audio68231, AudioItem audioitem)
    {
        audio = audio68231;
        item = audioitem;
    }

    public final void run()
    {
        audio.removeDialog(3);
        Audio68231.resetTrackInfoState(audio);
        // The view is refreshed here before the fields are filled in.
        Audio68231.updateTrackInfoView(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();
        Audio68231.prepareTrackInfo(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio68231 audio;
    final AudioItem item;
}
