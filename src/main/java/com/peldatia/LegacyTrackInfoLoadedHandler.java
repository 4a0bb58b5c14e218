package com.peldatia;

/**
 * Fills Audio68234's track-info fields from a loaded TrackInfo and then shows the info dialog.
 */
final class LegacyTrackInfoLoadedHandler implements TrackInfoListener {
    final AudioItem item;
    final Audio68234 activity;

    LegacyTrackInfoLoadedHandler(Audio68234 activity1, AudioItem item1) {
        activity = activity1;
        item = item1;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audio68234.hideProgressIndicator(activity);

        activity.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, with only title and source filled and the tag
        // fields empty.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        // Shoutcast text is cleared so nothing from an earlier stream remains.
        activity.trackInfoShoutcast = "";
        activity.trackInfoSource = item.getSource();

        Audio68234.updateTrackInfoFields(activity);
        activity.showingTrackInfo = true;
        Audio68234.updateTrackInfoViews(activity);
        activity.showDialog(2);
    }
}
