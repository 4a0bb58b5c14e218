/*
 * Clears dialog 3 and the pending task and item, then fills the shared track info fields and shows
 * dialog 2.
 */
package com.peldatia;

/**
 * Shows the track info dialog with only the item's title and link.
 */
final class PlaybackStartRunnableA implements Runnable {
    final Audio68053 activity;
    final AudioItem item;

    PlaybackStartRunnableA(Audio68053 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingTask = null;
        activity.pendingItem = null;

        activity.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are blanked so that values from a previously shown
        // item do not appear.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Scrolling is reset to the top, and ScrollRunnable reads this value later.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
