/*
 * Reads the tags of one bundled asset on the AsyncTask worker by pointing a MediaMetadataRetriever
 * at the descriptor's start offset and length, then hands the TrackInfo, or null when the
 * retriever throws, to the listener on the main thread. Only the first descriptor is used; the
 * retriever is released and the descriptor closed whether reading worked or not.
 */
package com.peldatia;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/**
 * Reads the tags of a bundled track through its file descriptor.
 */
final class AssetInfoTask extends AsyncLoadTask<AssetFileDescriptor, TrackInfo> {

	private final TrackInfoListener listener;

	AssetInfoTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... assets) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(assets[0].getFileDescriptor(), assets[0].getStartOffset(), assets[0].getLength());
			return FileInfoTask.readTags(retriever);
		}
		catch (RuntimeException e) {
			return null;
		}
		finally {
			FileInfoTask.release(retriever);
			try {
				assets[0].close();
			}
			catch (java.io.IOException e) {
				// closed already
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		listener.onTrackInfoLoaded(info);
	}
}
