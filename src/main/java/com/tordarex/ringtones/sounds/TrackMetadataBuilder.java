/*
 * Gathers a track's tags through chained setters that each return this, then build() hands them to
 * TrackMetadata; a tag never set stays an empty string.
 */
package com.tordarex.ringtones.sounds;

/**
 * Collects the tags of a track; a null tag becomes an empty string.
 */
public final class TrackMetadataBuilder {
	private String title = "";
	private String artist = "";
	private String album = "";
	private String year = "";
	private String duration = "";
	private String genre = "";

	/**
	 * Turns null into an empty string, so no field of a TrackMetadata built here is null.
	 */
	private static String orEmpty(String value) {
		return (value != null) ? value : "";
	}

	public TrackMetadataBuilder setTitle(String title) {
		this.title = orEmpty(title);
		return this;
	}

	public TrackMetadataBuilder setArtist(String artist) {
		this.artist = orEmpty(artist);
		return this;
	}

	public TrackMetadataBuilder setAlbum(String album) {
		this.album = orEmpty(album);
		return this;
	}

	public TrackMetadataBuilder setYear(String year) {
		this.year = orEmpty(year);
		return this;
	}

	public TrackMetadataBuilder setDuration(String duration) {
		this.duration = orEmpty(duration);
		return this;
	}

	public TrackMetadataBuilder setGenre(String genre) {
		this.genre = orEmpty(genre);
		return this;
	}

	/**
	 * Each call makes a new object from the current values, so the builder can be changed and
	 * built again without touching earlier results.
	 */
	public TrackMetadata build() {
		return new TrackMetadata(title, artist, album, year, duration, genre);
	}
}
