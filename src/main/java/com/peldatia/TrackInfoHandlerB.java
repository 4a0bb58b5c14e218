/*
 * Takes the loaded track info, fills the shared dialog fields with the item's title and
 * description plus the artist, album and year from the result, then shows dialog 2.
 */
package com.peldatia;

final class TrackInfoHandlerB implements TrackInfoListener {
    final Audio68117 activity;
    final AudioItem item;

    TrackInfoHandlerB(Audio68117 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo result) {
        // The progress dialog and loadTrackInfoTask are cleared before the fields are filled.
        activity.removeDialog(3);
        activity.loadTrackInfoTask = null;

        activity.trackInfoTitle = item.getTitle();

        // A null result blanks artist, album and year, so that stale values do not show.
        if (result != null) {
            activity.trackInfoArtist = result.getArtist();
            activity.trackInfoAlbum = result.getAlbum();
            activity.trackInfoYear = result.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingItem = null;
        // Dialog 2 is shown last, after every field it reads has been set.
        activity.showDialog(2);
    }
}
