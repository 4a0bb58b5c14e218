/*
 * Shows dialog 2 with track info taken only from the item's title and description, leaving artist,
 * album, year and Shoutcast text empty. It first removes dialog 3 and clears the pending load and
 * item, and the dialog opens scrolled to the top.
 */
package com.peldatia;

final class ShowTrackInfoTask implements Runnable {
    final AudioItem item;
    final Audio68233 activity;

    ShowTrackInfoTask(Audio68233 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.infoLoadTask = null;
        activity.trackInfoItem = null;

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
