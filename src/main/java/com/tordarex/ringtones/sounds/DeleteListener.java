package com.tordarex.ringtones.sounds;

/**
 * Hears whether FileDeleteTask deleted its file.
 */
interface DeleteListener {
	void onDeleted(boolean deleted);
}
