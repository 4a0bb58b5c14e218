/*
 * Collects settings through chained setters and tracks through setTracks and addTracks, then build
 * hands them to a new Playlist in one go. The state field moves from PENDING to RUNNING when
 * addTracks starts and to FINISHED when build succeeds, and cancel may set CANCELLED from any
 * thread, which stops the reading loops and makes build return null. A playlist file that can't be
 * read sets failed, which also makes build return null.
 */
package com.peldatia;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist: a screen gives it its asset folder path, its four arrays (files, titles,
 * descriptions and track types), its modes and tag; a playlist manager gives it a playlist's id,
 * name, details and tracks, and adds the tracks of the arrays, where an entry of type "playlist"
 * is an M3U file in the playlist's folder whose entries are added in its place. Adding can be
 * cancelled from another thread.
 */
public class PlaylistExpander {

	/** Opens bundled playlist files. */
	private final Context appContext;

	/**
	 * Volatile so a cancel from another thread is seen by the loops in addTracks and
	 * addPlaylistFile.
	 */
	private volatile TaskState state = TaskState.PENDING;
	/**
	 * Set by the building thread only; once true it stays true, and build returns null.
	 */
	private boolean failed;
	private String path;
	private String name;
	private String tag;
	private String description;
	private String author;
	private String genre;
	private String coverUrl;
	private String attributes;
	private String options;
	private long createdTime;
	private long updated;
	private int currentIndex;
	private int position;
	private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();

	public PlaylistExpander(Context context) {
		// Keeps the application context so a held expander doesn't keep an activity alive.
		appContext = context.getApplicationContext();
	}

	public PlaylistExpander(Context context, String id, String name) {
		this(context);
		this.path = id;
		this.name = name;
	}

	public PlaylistExpander setPath(String path) {
		this.path = path;
		return this;
	}

	public PlaylistExpander setTag(String tag) {
		this.tag = tag;
		return this;
	}

	public PlaylistExpander setLoadMode(PlaylistLoadMode loadMode) {
		this.loadMode = loadMode;
		return this;
	}

	public PlaylistExpander setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	public PlaylistExpander setDescription(String description) {
		this.description = description;
		return this;
	}

	public PlaylistExpander setAuthor(String author) {
		this.author = author;
		return this;
	}

	public PlaylistExpander setGenre(String genre) {
		this.genre = genre;
		return this;
	}

	public PlaylistExpander setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
		return this;
	}

	public PlaylistExpander setAttributes(String attributes) {
		this.attributes = attributes;
		return this;
	}

	public PlaylistExpander setOptions(String options) {
		this.options = options;
		return this;
	}

	public PlaylistExpander setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
		return this;
	}

	public PlaylistExpander setUpdated(long updated) {
		this.updated = updated;
		return this;
	}

	public PlaylistExpander withCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		return this;
	}

	public PlaylistExpander withPosition(int position) {
		this.position = position;
		return this;
	}

	public PlaylistExpander setTracks(List<AudioItem> items) {
		// Replaces every track gathered so far, including any added by addTracks, so call it
		// before addTracks.
		tracks.clear();
		tracks.addAll(items);
		return this;
	}

	/**
	 * Adds the tracks of a screen's four arrays.
	 */
	public PlaylistExpander setResources(Context context, int filesResourceId, int titlesResourceId,
										 int descriptionsResourceId, int trackTypesResourceId) {
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesResourceId), resources.getStringArray(titlesResourceId),
						 resources.getStringArray(descriptionsResourceId), resources.getStringArray(trackTypesResourceId));
	}

	/**
	 * Adds a track for each entry of the four parallel arrays; an entry of type "playlist" adds the
	 * entries of its M3U file instead. A file that can't be read fails the build.
	 */
	public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		state = TaskState.RUNNING;
		// Checks cancel before each entry; entries after a cancel are never read.
		for (int i = 0; (i < files.length) && !isCancelled(); i++) {
			// Shorter parallel arrays are allowed: a missing title or description becomes empty
			// and a missing type reads as ASSET.
			String title = (i < titles.length) ? titles[i] : "";
			String text = (i < descriptions.length) ? descriptions[i] : "";
			PlayerType type = PlayerType.fromName((i < types.length) ? types[i] : null);
			if (type == PlayerType.PLAYLIST) {
				try {
					// The playlist entry's title is not used; its description goes to every entry
					// of the file.
					addPlaylistFile(files[i], text);
				}
				catch (IOException e) {
					e.printStackTrace();
					// Later entries are still read, but build will return null.
					failed = true;
				}
			}
			else {
				tracks.add(new AudioItem(files[i], title, text, type));
			}
		}
		return this;
	}

	/**
	 * Reads an M3U file: "#EXTINF:seconds,title" names the entry below it; an http entry of -1
	 * seconds is a live stream, another http entry a URL, an absolute path a file, and anything else
	 * an asset beside the playlist file.
	 */
	private void addPlaylistFile(String file, String description) throws IOException {
		// Bundled playlist files are looked up under the folder path, e.g. path "music" and file
		// "mix.m3u" open asset "music/mix.m3u".
		String assetName = ((path != null) && (path.length() > 0)) ? path + '/' + file : file;
		BufferedReader reader = new BufferedReader(new InputStreamReader(appContext.getAssets().open(assetName), "UTF-8"));
		try {
			String title = "";
			boolean live = false;
			String line;
			while (((line = reader.readLine()) != null) && !isCancelled()) {
				line = line.trim();
				if (line.startsWith("#EXTINF:")) {
					int comma = line.indexOf(',');
					// The duration sits between the 8-character "#EXTINF:" prefix and the comma:
					// "#EXTINF:-1,Radio" gives live true and title "Radio", "#EXTINF:215,Song"
					// live false.
					live = line.substring(8, (comma < 0) ? line.length() : comma).trim().equals("-1");
					title = (comma < 0) ? "" : line.substring(comma + 1).trim();
				}
				else if ((line.length() > 0) && !line.startsWith("#")) {
					PlayerType type = line.startsWith("http://") || line.startsWith("https://")
									  ? (live ? PlayerType.STREAM : PlayerType.URL)
									  : (line.startsWith("/") ? PlayerType.FILE : PlayerType.ASSET);
					tracks.add(new AudioItem(line, title, description, type));
					// Resets so an EXTINF line only names the one entry right after it.
					title = "";
					live = false;
				}
			}
		}
		finally {
			reader.close();
		}
	}

	/**
	 * The playlist, or null when it was cancelled or a playlist file could not be read.
	 */
	public Playlist build() {
		// A partly filled playlist is never returned.
		if (isCancelled() || failed) {
			return null;
		}
		Playlist playlist = new Playlist(path, name, tracks);
		playlist.setDetails(tag, description, author, genre, coverUrl, attributes, options, createdTime, updated);
		playlist.setLoadMode(loadMode);
		playlist.setRepeatMode(repeatMode);
		// The current index is set before the play mode so that, when switching to SHUFFLE
		// shuffles the order, the restored track comes first; an out-of-range index is ignored,
		// leaving index 0, or -1 when empty.
		playlist.setCurrentIndex(currentIndex);
		playlist.setPlaylistMode(playlistMode);
		playlist.setPosition(position);
		// Only a successful build reaches FINISHED; if only setTracks was used, state stays
		// PENDING until here.
		state = TaskState.FINISHED;
		return playlist;
	}

	public void cancel() {
		state = TaskState.CANCELLED;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
