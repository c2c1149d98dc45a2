package com.tordarex.ringtones.sounds;

/**
 * The order a playlist plays in. Stored by name in the preferences.
 */
public enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}
