/*
 * Shows dialog 2 for an item with no loaded details. It removes dialog 3, clears the load task and
 * pending item, takes title and description from the item with artist, album, year and
 * trackInfoShoutcast blank, resets the scroll and sets showingTrackInfo first.
 */
package com.peldatia;

final class ShowTrackDialogRunnable implements Runnable {
    final Audio68235 activity;
    final AudioItem item;

    ShowTrackDialogRunnable(Audio68235 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.infoLoadTask = null;
        this.activity.pendingItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
