package com.tordarex.ringtones.sounds;

/**
 * Why a playlist moves to another track: the user asked, or the track ended.
 */
public enum TrackAdvanceReason {
	MANUAL, TRACK_ENDED
}
