package com.tordarex.ringtones.sounds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the cache service's DOWNLOADED and ALREADY_IN_CACHE broadcasts and, when they ask for
 * autoplay, plays the item of the activity's playlist whose URI was downloaded.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio35519 activity;
	
	/**
	 * Process a broadcast intent.
	 */
	@Override
	public void onReceive(
			Context context,
			Intent intent) {
		if (intent.getBooleanExtra("com.tordarex.ringtones.sounds.extra.AUTOPLAY", false)
				&& (activity.playlist != null)) {
			int index = activity.playlist.indexOfUri(
					intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FROM_URI"));
			if (index != -1) {
				activity.playTrack(index);
			}
		}
	}
}
