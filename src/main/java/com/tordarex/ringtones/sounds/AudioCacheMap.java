/*
 * Holds one CacheItem per track URL in a LinkedHashMap and turns it to and from a Parcel, which is
 * also the form AudioCacheSaver writes to disk and AudioCacheLoader reads back. Setters create a
 * missing entry through entry(), while getters return the shared empty CacheItem instead, so
 * reading never adds entries. Only setState notifies the listener.
 */
package com.tordarex.ringtones.sounds;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The download cache: entries by the URL of their track. Its name is the folder files are
 * downloaded to. The one listener hears each state change.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
	public static final AudioCacheMap EMPTY = new AudioCacheMap();
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new AudioCacheMapCreator();

	String name;
	/**
	 * A LinkedHashMap keeps insertion order, so entries are written and read back in the order
	 * they were added.
	 */
	final Map<String, CacheItem> entries = new LinkedHashMap<String, CacheItem>();
	private CacheStateListener listener;

	public AudioCacheMap() {
		name = new File(Environment.getExternalStorageDirectory(),
				"com.tordarex.ringtones.sounds/cache").getPath();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; any change to one must be made
	 * to the other.
	 */
	AudioCacheMap(Parcel in) {
		name = in.readString();
		for (int count = in.readInt(); count > 0; count--) {
			CacheItem item = new CacheItem();
			String key = in.readString();
			item.path = in.readString();
			item.title = in.readString();
			item.progress = in.readInt();
			// An unknown status name makes valueOf throw; AudioCacheLoader turns that into an
			// ERROR broadcast.
			item.status = CacheStatus.valueOf(in.readString());
			// The flag is stored as an int: 1 for true, 0 for false.
			item.downloaded = in.readInt() != 0;
			entries.put(key, item);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeInt(entries.size());
		for (Map.Entry<String, CacheItem> entry : entries.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.path);
			out.writeString(item.title);
			out.writeInt(item.progress);
			out.writeString(item.status.name());
			out.writeInt(item.downloaded ? 1 : 0);
		}
	}

	/**
	 * The entry of a key, made when missing.
	 */
	private CacheItem entry(String key) {
		CacheItem item = entries.get(key);
		if (item == null) {
			item = new CacheItem();
			entries.put(key, item);
		}
		return item;
	}

	@Override
	public void addListener(CacheStateListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean contains(String key) {
		return entries.containsKey(key);
	}

	/**
	 * The local path a URL is downloaded to: its file name, after the hash of the whole URL so
	 * that two URLs never share a file.
	 */
	@Override
	public String getKey(String key) {
		String file = key.substring(key.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return name + "/" + Integer.toHexString(key.hashCode()) + "_" + file;
	}

	@Override
	public CacheItem getItem(String key) {
		CacheItem item = entries.get(key);
		// A missing key gets the shared empty item, so the getters below never return a null field
		// reference.
		return (item != null) ? item : CacheItem.empty();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPath(String key) {
		return getItem(key).path;
	}

	@Override
	public CacheStatus getState(String key) {
		return getItem(key).status;
	}

	@Override
	public String getTitle(String key) {
		return getItem(key).title;
	}

	@Override
	public boolean isCached(String key) {
		return getItem(key).downloaded;
	}

	@Override
	public void setFlag(String key, boolean flag) {
		entry(key).downloaded = flag;
	}

	@Override
	public void setPath(String key, String path) {
		entry(key).path = path;
	}

	@Override
	public void setProgress(String key, int progress) {
		entry(key).progress = progress;
	}

	@Override
	public void setProgressState(String key, int progress, CacheStatus status) {
		// Progress is set before the state so that the listener, called from setState, already
		// sees the new progress.
		setProgress(key, progress);
		setState(key, status);
	}

	@Override
	public void setState(String key, CacheStatus status) {
		entry(key).status = status;
		// There is only one listener slot; addListener replaces whatever was there.
		if (listener != null) {
			listener.onStateChanged(key, status);
		}
	}
}
