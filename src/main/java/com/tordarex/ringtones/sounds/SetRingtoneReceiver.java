package com.tordarex.ringtones.sounds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// This class receives the ringtone set and error broadcasts of the
// SetRingtoneService.
public class SetRingtoneReceiver extends BroadcastReceiver {
	
	// The activity this receiver is supporting.
	final Audio35519 activity;
	
	/**
	 * Construct the SetRingtoneReceiver.
	 * @param activity The activity this receiver supports.
	 */
	public SetRingtoneReceiver(Audio35519 activity) {
		super();
		
		// Save reference to activity this receiver supports.
		//
		this.activity = activity;
	}
	
	@Override
	public void onReceive(
			Context context,
			Intent intent) {
		// Get action.
		String action = intent.getAction();

		// Both broadcasts registered in onStart end here and are consumed without any action, so
		// the activity shows nothing for either result.
		if ("com.tordarex.ringtones.sounds.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
		}

		else if ("com.tordarex.ringtones.sounds.SetRingtoneService.ERROR"
				.equals(action)) {
		}
	}
}
