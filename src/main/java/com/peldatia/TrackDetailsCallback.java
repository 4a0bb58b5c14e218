/*
 * Receives loaded track details for an item and shows them. It removes dialog 3, clears
 * infoLoadTask and pendingItem, fills the activity's track info fields, and opens dialog 2
 * scrolled to the top with showingTrackInfo set.
 */
package com.peldatia;

final class TrackDetailsCallback implements TrackInfoListener {
    final Audio68235 activity;
    final AudioItem item;

    TrackDetailsCallback(Audio68235 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.infoLoadTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank and only the
        // item's own title and description.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingItem = null;
        this.activity.showDialog(2);
    }
}
