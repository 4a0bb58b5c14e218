/*
 * Opens TRACK_INFO_DIALOG for an item using only its own title and description. It removes
 * GETTING_TRACK_INFO_DIALOG, clears the load task and pending item, blanks artist, album, year and
 * trackInfoShoutcast, resets the scroll to the top and sets showingTrackInfo before showing.
 */
package com.peldatia;

final class TrackInfoLoader implements Runnable {
    final Audio68234 activity;
    final AudioItem item;

    TrackInfoLoader(Audio68234 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Audio68234.GETTING_TRACK_INFO_DIALOG);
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
        this.activity.showDialog(Audio68234.TRACK_INFO_DIALOG);
    }
}
