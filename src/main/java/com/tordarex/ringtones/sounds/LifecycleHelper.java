package com.tordarex.ringtones.sounds;

import android.app.Activity;

/**
 * Keeps track of the app's screens: the one in front, how many are started, and whether the
 * listening session runs.
 */
final class LifecycleHelper {
	static Activity resumedActivity;
	static int startedActivities;
	static boolean sessionActive;

	private LifecycleHelper() {
	}

	static void onActivityCreated(Activity activity) {
		sessionActive = true;
	}

	static void onActivityStarted(Activity activity) {
		startedActivities++;
	}

	static void onActivityResumed(Activity activity) {
		resumedActivity = activity;
		sessionActive = true;
	}

	static void onActivityPaused(Activity activity) {
		if (resumedActivity == activity) {
			resumedActivity = null;
		}
	}

	static void onActivityDestroyed(Activity activity) {
		onActivityPaused(activity);
	}

	static void onBackPressed(Activity activity) {
	}

	static void pauseSession() {
	}

	static void restartSession() {
		sessionActive = true;
	}

	/**
	 * The session ends when the last started screen stops.
	 */
	static void stopSession() {
		startedActivities = Math.max(startedActivities - 1, 0);
		sessionActive = startedActivities > 0;
	}
}
