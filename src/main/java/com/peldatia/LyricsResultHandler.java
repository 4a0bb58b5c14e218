/*
 * Turns the result of a track info lookup for one item into the info dialog. The progress dialog
 * and finished task are dropped first, the activity's trackInfo fields are filled, and showDialog
 * runs last so the dialog reads complete values.
 */
package com.peldatia;

final class LyricsResultHandler implements TrackInfoListener {
	final Audio68232 activity;
	final AudioItem item;
	LyricsResultHandler(final Audio68232 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
		activity.removeDialog(Audio68232.DIALOG_GETTING_TRACK_INFO);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left blank.
        if (trackInfo != null) {
        	activity.trackInfoArtist = trackInfo.getArtist();
        	activity.trackInfoAlbum = trackInfo.getAlbum();
        	activity.trackInfoYear = trackInfo.getYear();
        }
        else {
        	activity.trackInfoArtist = "";
        	activity.trackInfoAlbum = "";
        	activity.trackInfoYear = "";
        }
        
    	activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackInfoItem = null;
        activity.showDialog(Audio68232.DIALOG_TRACK_INFO);
	}
}
