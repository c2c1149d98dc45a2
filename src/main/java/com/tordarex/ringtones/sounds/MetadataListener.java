package com.tordarex.ringtones.sounds;

/**
 * Hears the tags a metadata task read.
 */
public interface MetadataListener {
	void onMetadataLoaded(TrackMetadata metadata);
}
