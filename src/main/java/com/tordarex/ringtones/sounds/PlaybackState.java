package com.tordarex.ringtones.sounds;

/**
 * The state of the audio service's player, sent by name in STATE_CHANGED broadcasts.
 */
public enum PlaybackState {
	Stopped, Preparing, Playing, Paused
}
