/*
 * Reads a remote track's tags with MediaMetadataRetriever on a worker thread and reports them to a
 * MetadataListener on the UI thread; a source that fails to load gives empty metadata.
 */
package com.tordarex.ringtones.sounds;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Loads the tags of a remote track from its URI off the UI thread, as MetadataTask does for an
 * asset.
 */
public final class UriMetadataTask extends AsyncTask implements BackgroundTask {
	private MetadataListener listener;

	public UriMetadataTask(MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The URI is the first task parameter; the empty map sends no extra request headers.
			retriever.setDataSource((String) params[0], new HashMap<String, String>());
			return MetadataTask.readTags(retriever);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return TrackMetadata.empty();
		} finally {
			// A failing release is caught on its own, so it cannot replace the result already
			// returned.
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected final void onCancelled() {
		listener = null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (!isCancelled() && (listener != null)) {
			listener.onMetadataLoaded((TrackMetadata) result);
		}
	}
}
