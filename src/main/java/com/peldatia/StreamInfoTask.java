/*
 * doInBackground fetches and parses the status page for the first stream URL, and onPostExecute
 * hands the result to the listener. A network failure gives StreamMetadata.empty() rather than
 * null.
 */
package com.peldatia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a live stream's server for its status page, /7.html on the stream's host and port.
 */
final class StreamInfoTask extends AsyncLoadTask<String, StreamMetadata> {

	private final MetadataListener listener;

	StreamInfoTask(MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamMetadata doInBackground(String... streams) {
		try {
			HttpURLConnection connection = (HttpURLConnection)new URL(new URL(streams[0]), "/7.html").openConnection();
			// Servers answer browsers with the page and players with the stream.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			// Ten-second limits on connecting and on each read keep a silent server from holding
			// the task.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream page = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count;
				while ((count = in.read(buffer)) > 0) {
					page.write(buffer, 0, count);
				}
				return StreamMetadata.parse(page.toString("UTF-8"));
			}
			finally {
				// Disconnect runs whether reading succeeds or throws.
				connection.disconnect();
			}
		}
		catch (IOException e) {
			return StreamMetadata.empty();
		}
	}

	@Override
	protected void onPostExecute(StreamMetadata metadata) {
		listener.onMetadataLoaded(metadata);
	}
}
