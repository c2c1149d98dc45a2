package com.tordarex.ringtones.sounds;

import android.app.Activity;

/**
 * A plain stand-in for the outside session service that the screen reports its lifecycle to. That
 * service is not rebuilt here: every method does nothing.
 */
final class LifecycleHelper {

	private LifecycleHelper() {
	}

	static void onActivityCreated(Activity activity) {
	}

	static void onActivityStarted(Activity activity) {
	}

	static void onActivityResumed(Activity activity) {
	}

	static void onActivityPaused(Activity activity) {
	}

	static void onActivityDestroyed(Activity activity) {
	}

	static void onBackPressed(Activity activity) {
	}

	static void pauseSession() {
	}

	static void restartSession() {
	}

	static void stopSession() {
	}
}
