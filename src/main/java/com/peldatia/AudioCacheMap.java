/*
 * Keeps each track's cache entry in a HashMap keyed by URI. Setters create an entry on first use
 * through item, while getters fall back to defaults and never add one. write and read define one
 * binary layout that serves both the saved file and the parcel, so the two must change together. A
 * map rebuilt by read or from a parcel has no callback until setCallback is called again.
 */
package com.peldatia;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache's map from a track's URI to its CacheItem, kept in a folder of external storage.
 * Parcelable, as it travels to AudioCacheSaver and back from AudioCacheLoader, who write and read
 * it as a file.
 */
public class AudioCacheMap implements CacheStore, Parcelable {

	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	/**
	 * Not written by write, so it is lost when the map goes to a file or a parcel.
	 */
	private CacheListener callback;

	/**
	 * Returns the key's entry, adding a fresh one (NONE, progress 0, empty path, not downloaded)
	 * when the key is new; every setter goes through here.
	 */
	private CacheItem item(String key) {
		CacheItem item = items.get(key);
		if (item == null) {
			item = new CacheItem();
			items.put(key, item);
		}
		return item;
	}

	@Override
	public CacheState getStatus(String key) {
		return contains(key) ? items.get(key).state : CacheState.NONE;
	}

	@Override
	public CacheItem getItem(String key) {
		// An absent key gets a new empty item on each call, so changing that item does not put it
		// in the map.
		return contains(key) ? items.get(key) : CacheItem.empty();
	}

	@Override
	public String getCacheDirPath() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.peldatia/cache/audio").getPath();
	}

	@Override
	public void setCallback(CacheListener callback) {
		this.callback = callback;
	}

	@Override
	public void setProgress(String key, int progress) {
		item(key).progress = progress;
	}

	@Override
	public void setItem(String key, int progress, CacheState status) {
		// Progress is stored before the state, so a callback fired by setStatus already sees the
		// new progress.
		setProgress(key, progress);
		setStatus(key, status);
	}

	/** A change of state is told to the callback. */
	@Override
	public void setStatus(String key, CacheState status) {
		CacheItem item = item(key);
		// Setting the same state again changes nothing and fires no callback.
		if (item.state != status) {
			item.state = status;
			if (callback != null) {
				callback.onStatusChanged(key, status);
			}
		}
	}

	@Override
	public void setPath(String key, String path) {
		item(key).path = path;
	}

	@Override
	public void setDownloaded(String key, boolean downloaded) {
		item(key).downloaded = downloaded;
	}

	@Override
	public boolean contains(String key) {
		return items.containsKey(key);
	}

	@Override
	public boolean isCached(String key) {
		return contains(key) && items.get(key).downloaded;
	}

	@Override
	public String getPath(String key) {
		return contains(key) ? items.get(key).path : "";
	}

	/** Where a download is written until it is whole. */
	@Override
	public String getTempPath(String key) {
		return getPath(key) + ".part";
	}

	/**
	 * A file in the cache folder named after the URI, keeping its extension.
	 */
	@Override
	public String createPath(String key) {
		String name = key.substring(key.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		String extension = ((dot > 0) && (name.length() - dot <= 5)) ? name.substring(dot) : "";
		return new File(getCacheDirPath(), Integer.toHexString(key.hashCode()) + extension).getPath();
	}

	/**
	 * Layout: an int count, then for each entry the key, progress, state name, path and downloaded
	 * flag; read expects exactly this order.
	 */
	void write(DataOutputStream out) throws IOException {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeInt(item.progress);
			// The state goes as its enum name, so renaming a CacheState constant makes older files
			// fail in valueOf with IllegalArgumentException.
			out.writeUTF(item.state.name());
			out.writeUTF(item.path);
			out.writeBoolean(item.downloaded);
		}
	}

	static AudioCacheMap read(DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		// A count of zero or less yields an empty map; a repeated key reuses its entry, so the
		// later values win.
		for (int count = in.readInt(); count > 0; count--) {
			CacheItem item = map.item(in.readUTF());
			item.progress = in.readInt();
			item.state = CacheState.valueOf(in.readUTF());
			item.path = in.readUTF();
			item.downloaded = in.readBoolean();
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** The map travels as the bytes that write makes. */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			write(new DataOutputStream(bytes));
		}
		catch (IOException e) {
			// Writing into memory does not fail on I/O, so the checked exception is only rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
		out.writeByteArray(bytes.toByteArray());
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {

		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			try {
				// Reads back the byte array that writeToParcel stored; truncated bytes end in an
				// EOFException, rethrown as IllegalStateException.
				return read(new DataInputStream(new ByteArrayInputStream(in.createByteArray())));
			}
			catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
