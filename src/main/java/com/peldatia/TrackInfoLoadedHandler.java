/*
 * Fills the activity's track info fields from loaded info for an item, using empty artist, album
 * and year when none was loaded. It then removes dialog 3 and shows dialog 2 at scroll position 0.
 * Clearing infoLoadTask and trackInfoItem marks the load as finished.
 */
package com.peldatia;

final class TrackInfoLoadedHandler implements TrackInfoListener {
    final AudioItem item;
    final Audio68233 activity;

    TrackInfoLoadedHandler(Audio68233 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        activity.removeDialog(3);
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

        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoItem = null;
        activity.showDialog(2);
    }
}
