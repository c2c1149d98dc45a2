/*
 * Loads the saved download cache in the background and broadcasts it back with the file name it
 * came from. The FILENAME extra names a file among the app's private files; its bytes are
 * unmarshalled into a Parcel and read back as an AudioCacheMap. A missing file still broadcasts
 * LOADED, with a new empty cache, while any other failure switches the broadcast to ERROR with no
 * cache attached.
 */
package com.tordarex.ringtones.sounds;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache AudioCacheSaver wrote to the FILENAME file and broadcasts LOADED with it; a
 * file not saved yet loads as an empty cache, an unreadable one gives ERROR.
 */
public class AudioCacheLoader extends IntentService {
	private static final String EXTRA = "com.tordarex.ringtones.sounds.extra.";

	public AudioCacheLoader() {
		super(AudioCacheLoader.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra(EXTRA + "FILENAME");
		Intent broadcast = new Intent("com.tordarex.ringtones.sounds.AudioCacheLoader.broadcast.LOADED");
		Parcel parcel = Parcel.obtain();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			SetRingtoneService.copy(openFileInput(fileName), bytes);
			// unmarshall leaves the parcel's position at its end, so it must be rewound to 0
			// before AudioCacheMap reads it from the start.
			parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
			parcel.setDataPosition(0);
			broadcast.putExtra(EXTRA + "AUDIO_CACHE", new AudioCacheMap(parcel));
		} catch (FileNotFoundException e) {
			broadcast.putExtra(EXTRA + "AUDIO_CACHE", new AudioCacheMap());
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			broadcast.setAction("com.tordarex.ringtones.sounds.AudioCacheLoader.broadcast.ERROR");
		} finally {
			// The parcel is recycled on every path, after the cache has been read out of it.
			parcel.recycle();
		}
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The file name is echoed so that a receiver can match the result to its request.
		broadcast.putExtra(EXTRA + "FILENAME", fileName);
		sendBroadcast(broadcast);
	}
}
