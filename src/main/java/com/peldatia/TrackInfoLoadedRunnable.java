/*
 * Runnable that shows track info for Audio68226 built only from the item: the title and
 * description are kept, and artist, album, year and stream text are blank. It clears the load task
 * and pending item first, resets the scroll to 0 and marks the dialog as showing.
 */
package com.peldatia;

final class TrackInfoLoadedRunnable implements Runnable {
	final Audio68226 audio;
	final AudioItem item;
	
	TrackInfoLoadedRunnable(Audio68226 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// dialog 3 is the loading dialog, dialog 2 shows the track info
		audio.removeDialog(Audio68226.DIALOG_GETTING_TRACK_INFO);
		audio.trackInfoLoadTask = null;
		audio.trackInfoItem = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = audio.trackInfoAlbum = audio.trackInfoYear = audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(Audio68226.DIALOG_TRACK_INFO);
	}
}
