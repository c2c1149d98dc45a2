/*
 * Holds one track's six tags as immutable strings, built through TrackMetadataBuilder, which never
 * passes null.
 */
package com.tordarex.ringtones.sounds;

/**
 * The tags of one track; a missing tag is an empty string.
 */
public final class TrackMetadata {
	/**
	 * Built with no tag set, so all six tags are empty strings; this is the single shared value
	 * empty() returns.
	 */
	private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();

	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;

	TrackMetadata(String title, String artist, String album, String year, String duration,
			String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	public static TrackMetadata empty() {
		return EMPTY;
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
}
