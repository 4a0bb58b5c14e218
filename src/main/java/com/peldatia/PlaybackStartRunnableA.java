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
        com.peldatia.Audio68053.clearTrackInfoLoader(activity);
        // Here resetTrackInfoState runs before the fields are set. The listener handlers call it
        // just before showDialog(2) instead.
        com.peldatia.Audio68053.resetTrackInfoState(activity);

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoLink = item.getLink();
        com.peldatia.Audio68053.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
