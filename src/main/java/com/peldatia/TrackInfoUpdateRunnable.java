/*
 * Opens Audio68230's track-info dialog using only the item's title and description, after closing
 * the progress dialog and clearing the task and pending item. Artist, album, year and stream text
 * are set empty.
 */
package com.peldatia;

final class TrackInfoUpdateRunnable implements Runnable
{
    TrackInfoUpdateRunnable(Audio68230 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    public void run()
    {
        audio.removeDialog(Audio68230.GETTING_TRACK_INFO_DIALOG);
        audio.trackInfoTask = null;
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The scroll position restarts at the top for this item.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio68230.TRACK_INFO_DIALOG);
    }

    final Audio68230 audio;
    final AudioItem item;
}
