/*
 * Opens dialog 2 for an item without any looked-up details: it closes dialog 3, clears the task
 * and pending item, and fills the fields with only the item's title and description, leaving the
 * rest empty.
 */
package com.peldatia;

final class MetadataUpdateRunnable implements Runnable
{
    MetadataUpdateRunnable(Audio68231 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    public final void run()
    {
        audio.removeDialog(3);
        audio.infoTask = null;
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The scroll position restarts at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio68231 audio;
    final AudioItem item;
}
