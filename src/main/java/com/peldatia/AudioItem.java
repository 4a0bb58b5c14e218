/*
 * Holds a track's fields, all final, so an item never changes after construction. Whether two
 * items are the same track is decided by isSameItem, not equals. The parcel form writes seven
 * strings in one order, and the CREATOR reads them back in that order.
 */
package com.peldatia;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where it comes from (its URI and PlayerType), its title and
 * description from the screen's arrays, and the artist, album and year read from its tags.
 * Parcelable, as it travels in intents and in saved state.
 */
public class AudioItem implements Parcelable {

	private final String uri;
	private final String title;
	private final String description;
	private final PlayerType playerType;
	private final String artist;
	private final String album;
	private final String year;

	public AudioItem(String uri, String title, String description, PlayerType playerType) {
		// Artist, album and year stay null when no tags were read.
		this(uri, title, description, playerType, null, null, null);
	}

	public AudioItem(String uri, String title, String description, PlayerType playerType, String artist, String album, String year) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		// A null type becomes ASSET, so playerType is never null and its name() can always be
		// parcelled.
		this.playerType = (playerType != null) ? playerType : PlayerType.ASSET;
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	/**
	 * The item that stands for no track.
	 */
	public static AudioItem empty() {
		return new AudioItem("", "", "", PlayerType.ASSET);
	}

	/**
	 * Whether two items name the same track: the same URI, type and title. Two nulls are the same.
	 */
	public static boolean isSameItem(AudioItem a, AudioItem b) {
		// When either side is null, only null against null counts as the same.
		if ((a == null) || (b == null)) {
			return a == b;
		}
		// Description, artist, album and year play no part, so items that differ only there count
		// as one track.
		return equal(a.uri, b.uri) && (a.playerType == b.playerType) && equal(a.title, b.title);
	}

	static boolean equal(Object a, Object b) {
		// Null-safe equality: null equals only null.
		return (a == null) ? (b == null) : a.equals(b);
	}

	public String getUri() {
		return uri;
	}

	/**
	 * Whether the URI is worth sharing with the title: a live stream's, which others can tune in to.
	 */
	public boolean shouldShareUri() {
		return playerType.isLiveStream();
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public PlayerType getPlayerType() {
		return playerType;
	}

	public boolean isAsset() {
		return playerType == PlayerType.ASSET;
	}

	/**
	 * Only a remote file can be kept in the audio cache; a live stream has no end to download.
	 */
	public boolean isCacheable() {
		return playerType == PlayerType.URL;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		// The type goes as its name for valueOf to read back, so renaming a PlayerType constant
		// makes items parcelled before the rename fail to load.
		out.writeString(playerType.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {

		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Java evaluates the arguments left to right, which keeps the reads in the order
			// writeToParcel wrote them.
			return new AudioItem(in.readString(), in.readString(), in.readString(), PlayerType.valueOf(in.readString()),
								 in.readString(), in.readString(), in.readString());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
