/*
 * Callback that finishes a track info load for Audio68226. It removes the loading dialog, clears
 * the task and pending item, and fills the track info fields, using empty artist, album and year
 * when info is null. It resets the scroll to the top, marks the dialog as showing, and shows
 * DIALOG_TRACK_INFO.
 */
package com.peldatia;

final class InfoCallback implements TrackInfoListener {
	final Audio68226 audio;
	final AudioItem item;
	
	InfoCallback(Audio68226 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onTrackInfoLoaded(TrackInfo info) {
		audio.removeDialog(Audio68226.DIALOG_GETTING_TRACK_INFO);
		audio.trackInfoLoadTask = null;
		audio.trackInfoTitle = item.getTitle();
		if(info != null) {
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum = info.getAlbum();
			audio.trackInfoYear = info.getYear();
		} else {
			audio.trackInfoArtist = audio.trackInfoAlbum = audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.trackInfoItem = null;
		audio.showDialog(Audio68226.DIALOG_TRACK_INFO);
	}
	
}
