package com.tordarex.ringtones.sounds;

/**
 * Hears the status a stream's server reported.
 */
public interface StreamStatusListener {
	void onStatusLoaded(StreamStatus status);
}
