/*
 * Takes one path, deletes the file on the AsyncTask worker thread, and passes the outcome to
 * FileCheckCallback on the main thread.
 */
package com.peldatia;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread, then hands the result to its callback.
 */
final class FileCheckTask extends AsyncTask<String, Void, Boolean> {

	private final FileCheckCallback callback;

	FileCheckTask(FileCheckCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		File file = new File(paths[0]);
		// Also true when the file was already gone: delete then fails, but exists is false.
		return file.delete() || !file.exists();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onFileChecked(deleted);
	}
}
