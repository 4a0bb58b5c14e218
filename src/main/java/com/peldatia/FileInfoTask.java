/*
 * Reads the artist, album and year tags of one path or URL in the background and hands the result
 * to the listener on completion, or null when the source can't be opened.
 */
package com.peldatia;

import android.media.MediaMetadataRetriever;

/**
 * Reads the tags of a track file or URL.
 */
class FileInfoTask extends AsyncLoadTask<String, TrackInfo> {

	private final TrackInfoListener listener;

	FileInfoTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(String... paths) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(paths[0]);
			return readTags(retriever);
		}
		catch (RuntimeException e) {
			// A source MediaMetadataRetriever can't open fails with a runtime exception; the
			// listener then gets null.
			return null;
		}
		finally {
			release(retriever);
		}
	}

	static TrackInfo readTags(MediaMetadataRetriever retriever) {
		// Falls back to the date tag when the file has no year tag.
		String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
		return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
							 retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
							 (year != null) ? year : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));
	}

	static void release(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		}
		catch (Exception e) {
			// nothing more to free
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		listener.onTrackInfoLoaded(info);
	}
}
