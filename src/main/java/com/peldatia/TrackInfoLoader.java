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
        Audio68234.clearInfoLoadTask(this.activity);
        Audio68234.endInfoLoad(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoPath = this.item.getPath();
        // Called only after every trackInfo field is set, and before dialog 2 is shown.
        Audio68234.prepareTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
