package com.tordarex.ringtones.sounds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference, but onReceive ignores every broadcast it gets.
 */
public class Audio35519$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio35519 activity;
	
	/**
	 * Process a broadcast intent.
	 */
	@Override
	public void onReceive(
			Context context,
			Intent intent) {
		Audio35519 activity = this.activity;
	}
}
