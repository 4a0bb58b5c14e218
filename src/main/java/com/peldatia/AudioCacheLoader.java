/*
 * Runs on the IntentService worker thread, one request at a time: it reads the file named by the
 * FILENAME extra through AudioCacheMap.read, then sends a broadcast whose action ends in LOADED,
 * CANCELLED or ERROR, with the file name echoed back so a receiver can tell requests apart.
 */
package com.peldatia;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads an audio cache map from a file in the app's files and broadcasts it with LOADED; a file
 * not yet written is an empty map. Broadcasts CANCELLED when the service was stopped meanwhile,
 * or ERROR.
 */
public class AudioCacheLoader extends IntentService {

	/**
	 * Set by onDestroy on the main thread and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.peldatia.extra.FILENAME");
		Intent done = new Intent();
		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra("com.peldatia.extra.FILENAME", fileName);
		// Stays ERROR unless the read gets through, and in that case the broadcast carries no
		// AUDIO_CACHE extra.
		String result = "ERROR";
		try {
			AudioCacheMap map;
			try {
				DataInputStream in = new DataInputStream(openFileInput(fileName));
				try {
					map = AudioCacheMap.read(in);
				}
				finally {
					in.close();
				}
			}
			catch (FileNotFoundException e) {
				map = new AudioCacheMap();
			}
			done.putExtra("com.peldatia.extra.AUDIO_CACHE", map);
			// A service stopped meanwhile still attaches the map it read; only the action differs.
			result = cancelled ? "CANCELLED" : "LOADED";
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// setAction returns the same intent, so the action is fixed here, just before sending.
		sendBroadcast(done.setAction("com.peldatia.AudioCacheLoader.broadcast." + result));
	}
}
