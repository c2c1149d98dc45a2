package com.tordarex.ringtones.sounds;

/**
 * Hears the focus changes that AudioFocusHelper reports.
 */
public interface AudioFocusCallback {
	void onFocusGained();

	void onFocusLost(boolean mayDuck);
}
