package com.tordarex.ringtones.sounds;

/**
 * The kind of player the preferences choose.
 */
public enum PlayerType {
	STREAM, DOWNLOAD
}
