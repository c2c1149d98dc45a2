package com.tordarex.ringtones.sounds;

/**
 * A task the screen keeps so that it can cancel it; AsyncTask's cancel fulfils it.
 */
public interface BackgroundTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
