/*
 * Fetches a stream server's status page on a worker thread and hands the parsed StreamStatus to
 * the listener on the UI thread. doInBackground takes the stream URL as its first parameter, reads
 * the whole page into memory and parses it; any I/O or runtime failure gives the empty status
 * instead. Cancelling drops the listener, so a cancelled task delivers nothing.
 */
package com.tordarex.ringtones.sounds;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a live stream's server for its status page /7.html off the UI thread. A server that can't
 * be reached gives the empty status.
 */
public final class StreamMetadataTask extends AsyncTask implements BackgroundTask {
	private StreamStatusListener listener;

	public StreamMetadataTask(StreamStatusListener listener) {
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		try {
			URL stream = new URL((String) params[0]);
			URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
			HttpURLConnection connection = (HttpURLConnection) page.openConnection();
			// The status page answers browsers only.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Cancellation is checked before each read, so a cancelled task stops reading
				// early.
				for (int n; !isCancelled() && ((n = in.read(buffer)) != -1);) {
					body.write(buffer, 0, n);
				}
				in.close();
				return StreamStatus.parse(body.toString("UTF-8"));
			} finally {
				connection.disconnect();
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return StreamStatus.empty();
		}
	}

	@Override
	protected final void onCancelled() {
		listener = null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// A cancelled task never calls back, even if its result is already computed.
		if (!isCancelled() && (listener != null)) {
			listener.onStatusLoaded((StreamStatus) result);
		}
	}
}
