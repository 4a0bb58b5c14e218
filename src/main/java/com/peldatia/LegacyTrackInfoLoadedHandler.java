/*
 * Receives loaded track info for an item and fills the activity's track info fields from it, using
 * empty artist, album and year when nothing was loaded. It then removes GETTING_TRACK_INFO_DIALOG
 * and shows TRACK_INFO_DIALOG. Clearing infoLoadTask and pendingItem marks the load as finished.
 */
package com.peldatia;

final class LegacyTrackInfoLoadedHandler implements TrackInfoListener {
    final AudioItem item;
    final Audio68234 activity;

    LegacyTrackInfoLoadedHandler(Audio68234 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        activity.removeDialog(Audio68234.GETTING_TRACK_INFO_DIALOG);
        activity.infoLoadTask = null;

        activity.trackInfoTitle = item.getTitle();

        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        // The dialog opens scrolled to the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingItem = null;
        activity.showDialog(Audio68234.TRACK_INFO_DIALOG);
    }
}
