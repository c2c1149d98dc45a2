package com.tordarex.ringtones.sounds;

/**
 * What happens at a track's end. Stored by name in the preferences.
 */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
