package com.tordarex.ringtones.sounds;

/**
 * Lookup tables from an enum constant's ordinal to a fixed case number starting at 1. For example,
 * if SHUFFLE has ordinal 1, the PlayOrder table holds 2 at index 1. Slots never assigned stay 0,
 * which matches no case.
 */
final class SwitchMaps
{
    static final int[] $SwitchMap$com$azan$ringtones$sounds$PlayOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$azan$ringtones$sounds$PlaylistError;
    static final int[] $SwitchMap$com$azan$ringtones$sounds$PlaybackState;
    static final int[] $SwitchMap$com$azan$ringtones$sounds$RepeatMode;

    /**
     * Each entry has its own try. A constant missing at run time throws NoSuchFieldError for that
     * entry only and leaves its slot 0, instead of failing class setup.
     */
    static 
    {
        try {
			$SwitchMap$com$azan$ringtones$sounds$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError ex) { }
		
		try {
			$SwitchMap$com$azan$ringtones$sounds$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError ex) { }
        
		// Each table must be allocated before its entries are written. The PlayOrder table is
		// allocated in its field initializer.
		$SwitchMap$com$azan$ringtones$sounds$PlaylistError = new int[PlaylistStatus.values().length];
		
		try {
			$SwitchMap$com$azan$ringtones$sounds$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ex) { }
		
		try {
			$SwitchMap$com$azan$ringtones$sounds$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ex) { }
		
		try {
			$SwitchMap$com$azan$ringtones$sounds$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ex) { }

		$SwitchMap$com$azan$ringtones$sounds$PlaybackState = new int[PlaybackState.values().length];

		try {
			$SwitchMap$com$azan$ringtones$sounds$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ex) { }

		try {
			$SwitchMap$com$azan$ringtones$sounds$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ex) { }

		try {
			$SwitchMap$com$azan$ringtones$sounds$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ex) { }

		try {
			$SwitchMap$com$azan$ringtones$sounds$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ex) { }

		$SwitchMap$com$azan$ringtones$sounds$RepeatMode = new int[RepeatMode.values().length];

		try {
			$SwitchMap$com$azan$ringtones$sounds$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ex) { }

		try {
			$SwitchMap$com$azan$ringtones$sounds$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ex) { }

		try {
			$SwitchMap$com$azan$ringtones$sounds$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ex) { }
    }
}
