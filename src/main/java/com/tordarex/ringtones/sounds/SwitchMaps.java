package com.tordarex.ringtones.sounds;

/**
 * Lookup tables from an enum constant's ordinal to a fixed case number starting at 1. For example,
 * if SHUFFLE has ordinal 1, the PLAYLIST_MODE table holds 2 at index 1. Slots never assigned stay
 * 0, which matches no case.
 */
final class SwitchMaps
{
    static final int[] PLAYLIST_MODE = new int[PlaylistMode.values().length];
    static final int[] PLAYLIST_STATUS;
    static final int[] PLAYBACK_STATE;
    static final int[] REPEAT_MODE;

    /**
     * Each entry has its own try. A constant missing at run time throws NoSuchFieldError for that
     * entry only and leaves its slot 0, instead of failing class setup.
     */
    static 
    {
        try {
			PLAYLIST_MODE[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError ex) { }
		
		try {
			PLAYLIST_MODE[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError ex) { }
        
		// Each table must be allocated before its entries are written. The PLAYLIST_MODE table is
		// allocated in its field initializer.
		PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
		
		try {
			PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ex) { }
		
		try {
			PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ex) { }
		
		try {
			PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ex) { }

		PLAYBACK_STATE = new int[PlaybackState.values().length];

		try {
			PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ex) { }

		try {
			PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ex) { }

		try {
			PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ex) { }

		try {
			PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ex) { }

		REPEAT_MODE = new int[RepeatMode.values().length];

		try {
			REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ex) { }

		try {
			REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ex) { }

		try {
			REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ex) { }
    }
}
