/*
 * Holds a copied, fixed list of tracks and a separate play order of their indexes; currentIndex is
 * a track index, and moveToNext and moveToPrevious walk the order list to find its neighbour.
 * Shuffling rearranges only the order, so track indexes used by the adapter and the service stay
 * valid. Details, modes, position and state are plain fields that PlaylistExpander fills after
 * construction.
 */
package com.peldatia;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks of a screen, with the folder that its bundled tracks stand in, the current track and
 * how the player moves through them: in order or shuffled, and with the repeat mode.
 */
public class Playlist {

	/**
	 * One generator shared by all playlists for shuffling.
	 */
	private static final Random random = new Random();

	private final String id;
	private final String name;
	private final List<AudioItem> tracks;
	private String tag;
	private String description;
	private String author;
	private String genre;
	private String coverUrl;
	private String attributes;
	private String options;
	private long createdTime;
	private long updated;
	private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * Read by PlaylistAdapter to show the play mark.
	 */
	private PlaybackState state = PlaybackState.Stopped;
	/**
	 * Index into tracks, not into order.
	 */
	private int currentIndex;
	private int position;
	/** The play order: indexes of tracks, shuffled in SHUFFLE mode. */
	private List<Integer> order = new ArrayList<Integer>();

	/**
	 * The id is the playlist's path, the folder under the assets that its bundled tracks stand in.
	 */
	Playlist(String id, String name, List<AudioItem> tracks) {
		this.id = id;
		this.name = name;
		// Copied, so later changes to the caller's list don't reach this playlist; nothing in this
		// class adds or removes tracks afterwards.
		this.tracks = new ArrayList<AudioItem>(tracks);
		// -1 marks an empty playlist; otherwise playback starts at the first track.
		this.currentIndex = tracks.isEmpty() ? -1 : 0;
		// The initial order is 0..n-1, the sequential order.
		for (int i = 0; i < tracks.size(); i++) {
			order.add(i);
		}
	}

	/**
	 * Whether a screen's playlist must be expanded by its playlist manager: one of its entries is a
	 * playlist file.
	 */
	public static boolean isExpandable(Context context, int trackTypesResourceId, int filesResourceId) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(trackTypesResourceId);
		String[] files = resources.getStringArray(filesResourceId);
		// Only indexes present in both arrays are checked: with 3 types and 2 files, the third
		// type is ignored.
		for (int i = 0; (i < types.length) && (i < files.length); i++) {
			if (PlayerType.fromName(types[i]) == PlayerType.PLAYLIST) {
				return true;
			}
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The asset folder that the names of bundled tracks are relative to.
	 */
	public String getFolder() {
		return id;
	}

	public String getTag() {
		return tag;
	}

	public String getDescription() {
		return description;
	}

	public String getAuthor() {
		return author;
	}

	public String getGenre() {
		return genre;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getAttributes() {
		return attributes;
	}

	public String getOptions() {
		return options;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getUpdated() {
		return updated;
	}

	void setDetails(String tag, String description, String author, String genre, String coverUrl,
					String attributes, String options, long createdTime, long updated) {
		this.tag = tag;
		this.description = description;
		this.author = author;
		this.genre = genre;
		this.coverUrl = coverUrl;
		this.attributes = attributes;
		this.options = options;
		this.createdTime = createdTime;
		this.updated = updated;
	}

	public List<AudioItem> getTracks() {
		// A read-only view over the internal list, so callers can't change the tracks.
		return Collections.unmodifiableList(tracks);
	}

	public int size() {
		return tracks.size();
	}

	public boolean hasIndex(int index) {
		return (index >= 0) && (index < tracks.size());
	}

	public AudioItem getItem(int index) {
		// Null rather than an exception for an out-of-range index.
		return hasIndex(index) ? tracks.get(index) : null;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		// Out-of-range indexes are ignored and the old current index stays.
		if (hasIndex(index)) {
			currentIndex = index;
		}
	}

	public boolean isCurrentIndex(int index) {
		// False for -1, so nothing is current in an empty playlist.
		return hasIndex(index) && (index == currentIndex);
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/**
	 * First position whose item isSameItem reports as matching, or -1.
	 */
	public int indexOf(AudioItem item) {
		for (int i = 0; i < tracks.size(); i++) {
			if (AudioItem.isSameItem(tracks.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finds the first track with the given URI, -1 when none matches.
	 */
	public int indexOf(String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			if (AudioItem.equal(tracks.get(i).getUri(), uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Whether the other playlist has the same id and the same tracks in the same order.
	 */
	public boolean matches(Playlist other) {
		// Cheap id and size checks first, then a positional item-by-item comparison.
		if ((other == null) || !AudioItem.equal(id, other.id) || (other.size() != size())) {
			return false;
		}
		for (int i = 0; i < tracks.size(); i++) {
			if (!AudioItem.isSameItem(tracks.get(i), other.tracks.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** The position in milliseconds into the current track that playback resumes from. */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public PlaylistLoadMode getLoadMode() {
		return loadMode;
	}

	void setLoadMode(PlaylistLoadMode loadMode) {
		this.loadMode = loadMode;
	}

	public PlaybackState getState() {
		return state;
	}

	public void setState(PlaybackState state) {
		this.state = state;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	/**
	 * Switched into SHUFFLE the tracks play in a shuffled order; back in SEQUENTIAL mode they play
	 * in their own order again.
	 */
	public void setPlaylistMode(PlaylistMode playlistMode) {
		// Shuffles only on entering SHUFFLE, so setting SHUFFLE again keeps the existing order.
		if ((playlistMode == PlaylistMode.SHUFFLE) && (this.playlistMode != PlaylistMode.SHUFFLE)) {
			shuffle();
		}
		this.playlistMode = playlistMode;
		if (playlistMode != PlaylistMode.SHUFFLE) {
			// Sorting the indexes restores 0..n-1, undoing any shuffle.
			Collections.sort(order);
		}
	}

	/**
	 * Makes a new random play order that starts with the current track.
	 */
	public void shuffle() {
		Collections.shuffle(order, random);
		if (hasIndex(currentIndex)) {
			// Integer.valueOf makes this remove(Object), removing the value rather than the
			// element at that position; e.g. shuffled [3,0,2,1] with current 2 becomes [2,3,0,1].
			order.remove(Integer.valueOf(currentIndex));
			order.add(0, currentIndex);
		}
	}

	/**
	 * Moves to the next track in the play order. When a track ended by itself, ONE_TRACK stays on
	 * it; at the end of the order, ALL_TRACKS goes round to its start. Returns false when there is
	 * no next track.
	 */
	public boolean moveToNext(SkipReason reason) {
		if (tracks.isEmpty()) {
			return false;
		}
		// A manual skip moves on even in ONE_TRACK mode.
		if ((reason != SkipReason.MANUAL) && (repeatMode == RepeatMode.ONE_TRACK) && hasIndex(currentIndex)) {
			return true;
		}
		// Works from the current track's place in the order: order [2,3,0,1] with current 1 gives
		// step 4, past the end, so ALL_TRACKS wraps to 2 and other modes return false.
		int step = order.indexOf(currentIndex) + 1;
		if (step >= order.size()) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			step = 0;
		}
		currentIndex = order.get(step);
		return true;
	}

	/**
	 * Moves to the previous track in the play order; before its start, ALL_TRACKS goes round to its
	 * end. Returns false when there is no previous track.
	 */
	public boolean moveToPrevious() {
		if (tracks.isEmpty()) {
			return false;
		}
		// With order [2,3,0,1] and current 2, step is -1, so ALL_TRACKS wraps to the last entry,
		// 1.
		int step = order.indexOf(currentIndex) - 1;
		if (step < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			step = order.size() - 1;
		}
		currentIndex = order.get(step);
		return true;
	}
}
