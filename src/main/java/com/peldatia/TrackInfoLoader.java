package com.peldatia;

/**
 * Shows dialog 2 with only the item's title and path. Artist, album, year and stream fields are
 * blanked.
 */
final class TrackInfoLoader implements Runnable {
    final Audio68234 activity;
    final AudioItem item;

    TrackInfoLoader(Audio68234 audio68234, AudioItem audioItem) {
        this.activity = audio68234;
        this.item = audioItem;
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
        // Called only after every trackInfo field is set, and before dialog 2 is shown.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
