package com.tordarex.ringtones.sounds;

import android.os.Handler;

/**
 * Runs a task every delayMillis once posted, until the callbacks of task are removed: the screen
 * blinks the current time with it while paused.
 */
final class ControlsHider {
	final Handler handler = new Handler();
	final long delayMillis = 500;
	boolean posted;
	final Runnable task;

	ControlsHider(final Runnable blink) {
		task = new Runnable() {
			@Override
			public void run() {
				blink.run();
				handler.postDelayed(this, delayMillis);
			}
		};
	}
}
