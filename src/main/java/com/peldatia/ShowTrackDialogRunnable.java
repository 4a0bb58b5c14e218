package com.peldatia;

/**
 * Shows dialog 2 with only the item's title and path, blanking artist, album, year and stream
 * fields.
 */
final class ShowTrackDialogRunnable implements Runnable {
    final Audio68235 activity;
    final AudioItem item;

    ShowTrackDialogRunnable(Audio68235 audio68235, AudioItem audioItem) {
        this.activity = audio68235;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio68235.clearInfoLoadTask(this.activity);
        Audio68235.endInfoLoad(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoPath = this.item.getPath();
        // Called only after every trackInfo field is set.
        Audio68235.prepareTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
