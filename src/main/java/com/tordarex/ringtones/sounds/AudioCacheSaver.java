package com.tordarex.ringtones.sounds;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the cache it is handed to the FILENAME file of the app's private files, in its parcel
 * form, and broadcasts SAVED or ERROR with the file name.
 */
public class AudioCacheSaver extends IntentService {
	private static final String EXTRA = "com.tordarex.ringtones.sounds.extra.";

	public AudioCacheSaver() {
		super(AudioCacheSaver.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra(EXTRA + "FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra(EXTRA + "AUDIO_CACHE");
		String outcome = "ERROR";
		if (cache != null) {
			Parcel parcel = Parcel.obtain();
			try {
				cache.writeToParcel(parcel, 0);
				FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
				try {
					out.write(parcel.marshall());
				} finally {
					out.close();
				}
				outcome = "SAVED";
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				parcel.recycle();
			}
		}
		Intent broadcast = new Intent("com.tordarex.ringtones.sounds.AudioCacheSaver.broadcast." + outcome);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA + "FILENAME", fileName);
		sendBroadcast(broadcast);
	}
}
