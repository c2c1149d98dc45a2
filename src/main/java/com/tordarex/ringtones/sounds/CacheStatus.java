package com.tordarex.ringtones.sounds;

/**
 * The state of a cache entry, sent by name in STATUS_CHANGE broadcasts.
 */
public enum CacheStatus {
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED,
	STOPPED
}
