/*
 * On the IntentService worker thread it writes the map from the AUDIO_CACHE extra, through
 * AudioCacheMap.write, into the app-private file named by FILENAME. It then broadcasts an action
 * ending in SAVED, CANCELLED or ERROR, with the file name echoed back.
 */
package com.peldatia;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the audio cache map that it is handed to a file in the app's files, and broadcasts
 * SAVED, or CANCELLED when the service was stopped meanwhile, or ERROR.
 */
public class AudioCacheSaver extends IntentService {

	/**
	 * Set by onDestroy on the main thread and read on the worker thread.
	 */
	private volatile boolean cancelled;

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.peldatia.extra.FILENAME");
		AudioCacheMap map = intent.getParcelableExtra("com.peldatia.extra.AUDIO_CACHE");
		String result = "ERROR";
		try {
			// MODE_PRIVATE replaces any earlier contents of the file.
			DataOutputStream out = new DataOutputStream(openFileOutput(fileName, MODE_PRIVATE));
			try {
				map.write(out);
			}
			finally {
				out.close();
			}
			// The file is already written even when the result is CANCELLED.
			result = cancelled ? "CANCELLED" : "SAVED";
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		Intent done = new Intent("com.peldatia.AudioCacheSaver.broadcast." + result);
		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra("com.peldatia.extra.FILENAME", fileName);
		sendBroadcast(done);
	}
}
