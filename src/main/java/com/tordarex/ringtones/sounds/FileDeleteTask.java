package com.tordarex.ringtones.sounds;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the UI thread and tells its listener whether it went.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	private final DeleteListener listener;

	FileDeleteTask(DeleteListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		listener.onDeleted(deleted);
	}
}
