package com.tordarex.ringtones.sounds;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: a bundled asset (its URI is the file name in the playlist's audio
 * folder), a remote file, or a live stream.
 */
public class AudioItem implements Parcelable {

	/**
	 * The kind of a track, named in lower case in the track types array and the playlist file.
	 */
	public enum Type {
		ASSET, FILE, STREAM;

		public boolean isLiveStream() {
			return this == STREAM;
		}
	}

	private static final AudioItem EMPTY = new AudioItem("", "", "", Type.ASSET);

	final String uri;
	final String title;
	final String description;
	final Type type;
	String album = "";
	String artist = "";
	String year = "";

	public AudioItem(String uri, String title, String description, Type type) {
		this.uri = uri != null ? uri : "";
		this.title = title != null ? title : "";
		this.description = description != null ? description : "";
		this.type = type;
	}

	static AudioItem empty() {
		return EMPTY;
	}

	/**
	 * Two items are the same track when both exist and have the same kind and URI.
	 */
	static boolean isSame(AudioItem a, AudioItem b) {
		return (a != null) && (b != null) && (a.type == b.type) && a.uri.equals(b.uri);
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public Type getType() {
		return type;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public String getYear() {
		return year;
	}

	public boolean isAsset() {
		return type == Type.ASSET;
	}

	/**
	 * True for a track reached over HTTP.
	 */
	public boolean isRemote() {
		return uri.startsWith("http://") || uri.startsWith("https://");
	}

	/**
	 * Only a remote track can be downloaded into the cache.
	 */
	public boolean isCacheable() {
		return isRemote();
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
		out.writeString(type.name());
		out.writeString(album);
		out.writeString(artist);
		out.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
					Type.valueOf(in.readString()));
			item.album = in.readString();
			item.artist = in.readString();
			item.year = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
