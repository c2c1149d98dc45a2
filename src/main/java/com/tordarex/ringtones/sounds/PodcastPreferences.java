/*
 * Stores the chosen player type by enum name in a private shared-preferences file. A read defaults
 * to STREAM, and a stored name that is not a PlayerType constant makes valueOf throw.
 */
package com.tordarex.ringtones.sounds;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player preferences, kept by name.
 */
final class PodcastPreferences {
	private static final String NAME = "com.tordarex.ringtones.sounds.PodcastPreferences";

	private PodcastPreferences() {
	}

	static PlayerType getPlayerType(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return PlayerType.valueOf(preferences.getString("PLAYER_TYPE", PlayerType.STREAM.name()));
	}

	static void setPlayerType(Context context, PlayerType type) {
		// commit writes synchronously and returns a success flag, which is not checked here.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putString("PLAYER_TYPE", type.name()).commit();
	}
}
