/*
 * Runnable that shows track info for Audio68117 using only the item's title and description, with
 * every other field blank. It removes dialog 3, clears the task and pending item, resets the
 * scroll to 0, and marks the info as showing.
 */
package com.peldatia;

final class TrackInfoLoadedTask implements Runnable {
	final Audio68117 audio;
	final AudioItem item;
	
	TrackInfoLoadedTask(Audio68117 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// dialog 3 is the loading dialog, dialog 2 shows the track info
		audio.removeDialog(3);
		audio.loadTrackInfoTask = null;
		audio.pendingItem = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = audio.trackInfoAlbum = audio.trackInfoYear = audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
