package com.tordarex.ringtones.sounds;

import android.app.Activity;

/**
 * Sets up what a screen shares with the rest of the app once it is created: the player type
 * preference gets its default.
 */
final class ActivityInitializer {
	private ActivityInitializer() {
	}

	static void initialize(Activity activity) {
		PodcastPreferences.setPlayerType(activity, PodcastPreferences.getPlayerType(activity));
	}
}
