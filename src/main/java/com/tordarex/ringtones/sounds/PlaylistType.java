package com.tordarex.ringtones.sounds;

/**
 * How a playlist came to be.
 */
public enum PlaylistType {
	AUTOMATIC
}
