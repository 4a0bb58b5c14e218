/*
 * Downloads run one at a time on the service's worker thread, while CANCEL intents are first seen
 * on the main thread and mark their URI in a shared set. The copy loop checks that set between
 * buffers, so a marked URI stops the transfer and its partial file is deleted. onHandleIntent maps
 * the outcome to a result broadcast and clears the URI's mark afterwards.
 */
package com.peldatia;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one intent at a time, asking for ACCEPT_HEADER and
 * refusing an answer of one of the UNACCEPTABLE_MIME_TYPES. The file is written beside TO_PATH
 * and takes its name when whole. A CANCEL for the URI stops it. Broadcasts DOWNLOADING, then
 * DOWNLOADED, CANCELLED or ERROR.
 */
public class FileDownloader extends IntentService {

	/**
	 * Sent as the action of an intent whose FROM_URI extra names the download to stop.
	 */
	public static final String ACTION_CANCEL = "com.peldatia.FileDownloader.action.CANCEL";

	/**
	 * URIs with a pending cancel; a concurrent set because the main thread adds to it while the
	 * worker thread reads and removes.
	 */
	private final Set<String> cancelled = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * A CANCEL takes effect here, on the main thread, while a download runs in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			// Marking here, before the intent is queued, lets it reach a download already running;
			// waiting for onHandleIntent would be too late, as intents there run one after
			// another.
			cancelled.add(intent.getStringExtra("com.peldatia.extra.FROM_URI"));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fromUri = intent.getStringExtra("com.peldatia.extra.FROM_URI");
		// The queued CANCEL itself arrives here only after what was ahead of it in the queue is
		// done, so it just drops its mark.
		if (ACTION_CANCEL.equals(intent.getAction())) {
			cancelled.remove(fromUri);
			return;
		}
		String toPath = intent.getStringExtra("com.peldatia.extra.TO_PATH");
		Intent done = new Intent();
		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra("com.peldatia.extra.FROM_URI", fromUri);
		done.putExtra("com.peldatia.extra.TO_PATH", toPath);
		sendBroadcast(new Intent(done).setAction("com.peldatia.FileDownloader.broadcast.DOWNLOADING"));
		String result;
		try {
			File file = new File(toPath);
			if (!file.exists() || intent.getBooleanExtra("com.peldatia.extra.OVERWRITE", false)) {
				download(fromUri, file, intent.getStringExtra("com.peldatia.extra.ACCEPT_HEADER"),
						 intent.getStringArrayListExtra("com.peldatia.extra.UNACCEPTABLE_MIME_TYPES"));
			}
			// A cancelled download leaves no new file, so a missing file afterwards reads as
			// CANCELLED.
			result = file.exists() ? "DOWNLOADED" : "CANCELLED";
			done.putExtra("com.peldatia.extra.AUTOPLAY", intent.getBooleanExtra("com.peldatia.extra.AUTOPLAY", false));
		}
		catch (IOException e) {
			result = "ERROR";
			done.putExtra("com.peldatia.extra.ERROR_MESSAGE", String.valueOf(e.getMessage()));
		}
		cancelled.remove(fromUri);
		sendBroadcast(done.setAction("com.peldatia.FileDownloader.broadcast." + result));
	}

	/**
	 * Leaves no file when cancelled.
	 */
	private void download(String fromUri, File file, String accept, ArrayList<String> refusedTypes) throws IOException {
		HttpURLConnection connection = (HttpURLConnection)new URL(fromUri).openConnection();
		File part = new File(file.getPath() + ".part");
		try {
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(fromUri + ": " + connection.getResponseCode() + " " + connection.getResponseMessage());
			}
			// Keeps the bare MIME type, so "audio/mpeg; charset=x" compares as "audio/mpeg".
			String type = String.valueOf(connection.getContentType()).split(";")[0].trim();
			if ((refusedTypes != null) && refusedTypes.contains(type)) {
				throw new IOException(fromUri + " is " + type);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while (!cancelled.contains(fromUri) && ((count = in.read(buffer)) > 0)) {
					out.write(buffer, 0, count);
				}
			}
			finally {
				out.close();
				in.close();
			}
			if (!cancelled.contains(fromUri) && !part.renameTo(file)) {
				throw new IOException("Could not write " + file);
			}
		}
		finally {
			// Deletes the partial file after a failure or cancel; after a successful rename
			// nothing is left to delete.
			part.delete();
			connection.disconnect();
		}
	}
}
