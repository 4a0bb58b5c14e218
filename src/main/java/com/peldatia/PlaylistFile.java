/*
 * Reads and writes one playlist as a JSON object in the app's private files. load fills json and
 * lastModified, so a caller can judge the file's age before getPlaylist turns that JSON into a
 * Playlist. save builds the JSON from the playlist given to the constructor, stamps it with the
 * current time and writes it. state goes from PENDING to RUNNING and then to FINISHED, FAILED or
 * CANCELLED. It is volatile so that a cancel set on another thread is seen by the read loop in
 * load.
 */
package com.peldatia;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A saved playlist: a JSON file in the app's files with the time it was saved. A manager loads it,
 * checks its age and then decodes the playlist, or saves the playlist it was made with. The state
 * can be set to CANCELLED from another thread.
 */
public class PlaylistFile {

	/**
	 * Checked between read passes in load; setting CANCELLED there stops the read and leaves json
	 * and lastModified as they were.
	 */
	public volatile TaskState state = TaskState.PENDING;
	/** When the file was saved, in milliseconds since the epoch. */
	public long lastModified;
	/**
	 * Set by the constructor for save, or replaced by getPlaylist with the decoded one.
	 */
	private Playlist playlist;
	/**
	 * The file's content: filled by load and read by getPlaylist, or built by save; null until one
	 * of them has run.
	 */
	private JSONObject json;

	public PlaylistFile() {
	}

	public PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isFailed() {
		return state == TaskState.FAILED;
	}

	/**
	 * Reads the file and its save time. A missing file throws FileNotFoundException.
	 */
	public void load(Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		// A missing or unreadable file throws here, before the try, so there is no stream to
		// close.
		InputStream in = context.openFileInput(filename);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			// Cancellation is checked after each 8 KB chunk, so a cancel stops the read within one
			// buffer.
			while (((count = in.read(buffer)) > 0) && !isCancelled()) {
				bytes.write(buffer, 0, count);
			}
			// A cancelled read parses nothing, so json keeps its earlier value and the state stays
			// CANCELLED.
			if (!isCancelled()) {
				json = new JSONObject(bytes.toString("UTF-8"));
				// getLong throws when "saved" is absent, so a file without a save time fails as a
				// whole.
				lastModified = json.getLong("saved");
				state = TaskState.FINISHED;
			}
		}
		catch (JSONException e) {
			// Bad JSON becomes an IOException, so callers handle one exception type for every load
			// failure.
			state = TaskState.FAILED;
			throw new IOException(e);
		}
		finally {
			in.close();
		}
	}

	/**
	 * The playlist of the loaded file.
	 */
	public Playlist getPlaylist(Context context) throws IOException {
		try {
			// Reads json, so load or save must have run first; "tracks", each "uri" and "type",
			// and "loadMode" must be present, while other fields fall back to defaults.
			JSONArray items = json.getJSONArray("tracks");
			List<AudioItem> tracks = new ArrayList<AudioItem>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				// optString with no fallback gives "" for a missing title or description; artist,
				// album and year give null instead, matching the putOpt calls in save that leave
				// null values out.
				tracks.add(new AudioItem(item.getString("uri"), item.optString("title"), item.optString("description"),
										 PlayerType.valueOf(item.getString("type")), item.optString("artist", null),
										 item.optString("album", null), item.optString("year", null)));
			}
			// Replaces any playlist passed to the constructor, so a later save writes the decoded
			// one.
			playlist = new Playlist(json.optString("id", null), json.optString("name", null), tracks);
			playlist.setDetails(json.optString("tag", null), json.optString("description", null),
								json.optString("author", null), json.optString("genre", null),
								json.optString("coverUrl", null), json.optString("attributes", null),
								json.optString("options", null), json.optLong("createdTime"), json.optLong("updated"));
			// The stored string must name a PlaylistLoadMode constant exactly, as written by
			// name() in save.
			playlist.setLoadMode(PlaylistLoadMode.valueOf(json.getString("loadMode")));
			// A missing currentIndex or position reads as 0.
			playlist.setCurrentIndex(json.optInt("currentIndex"));
			playlist.setPosition(json.optInt("position"));
			return playlist;
		}
		catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Writes the playlist with the time now.
	 */
	public void save(Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		try {
			JSONArray items = new JSONArray();
			for (AudioItem track : playlist.getTracks()) {
				// putOpt leaves out a null artist, album or year, so getPlaylist reads those back
				// as null.
				items.put(new JSONObject().put("uri", track.getUri()).put("title", track.getTitle())
										  .put("description", track.getDescription()).put("type", track.getPlayerType().name())
										  .putOpt("artist", track.getArtist()).putOpt("album", track.getAlbum())
										  .putOpt("year", track.getYear()));
			}
			// Taken once, before the JSON is built, so the "saved" field and lastModified hold the
			// same value.
			lastModified = System.currentTimeMillis();
			json = new JSONObject().put("saved", lastModified).putOpt("id", playlist.getId()).putOpt("name", playlist.getName())
								   .putOpt("tag", playlist.getTag()).putOpt("description", playlist.getDescription())
								   .putOpt("author", playlist.getAuthor()).putOpt("genre", playlist.getGenre())
								   .putOpt("coverUrl", playlist.getCoverUrl()).putOpt("attributes", playlist.getAttributes())
								   .putOpt("options", playlist.getOptions()).put("createdTime", playlist.getCreatedTime())
								   .put("updated", playlist.getUpdated()).put("loadMode", playlist.getLoadMode().name())
								   .put("currentIndex", playlist.getCurrentIndex()).put("position", playlist.getPosition())
								   .put("tracks", items);
		}
		catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e);
		}
		// The JSON is built in full before the file is opened, so a JSON error never truncates the
		// file already there.
		OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
		try {
			out.write(json.toString().getBytes("UTF-8"));
			// FINISHED is set only after the whole write returns.
			state = TaskState.FINISHED;
		}
		finally {
			out.close();
		}
	}
}
