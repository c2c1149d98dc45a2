package com.tordarex.ringtones.sounds;

import android.os.Environment;

/**
 * Tells whether external storage can be written.
 */
final class StorageState {
	private StorageState() {
	}

	static boolean isWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
