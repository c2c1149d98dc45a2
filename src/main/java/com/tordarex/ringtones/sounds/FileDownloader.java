/*
 * Fetches one URL per request on the IntentService worker thread. The data streams into a ".part"
 * file beside the target, and that file is renamed to the target only after a complete 200
 * response. onStartCommand runs on the main thread and records cancels in the shared set, and the
 * worker checks that set between reads. Each outcome goes out through send, which copies the
 * request's source, target and autoplay extras so that receivers can match the broadcast to its
 * request.
 */
package com.tordarex.ringtones.sounds;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI over HTTP into TO_PATH, one request at a time, and broadcasts DOWNLOADING,
 * DOWNLOADED, CANCELLED or ERROR with both. Its CANCEL action stops the download of FROM_URI.
 */
public class FileDownloader extends IntentService {
	private static final String EXTRA = "com.tordarex.ringtones.sounds.extra.";
	private static final String BROADCAST = "com.tordarex.ringtones.sounds.FileDownloader.broadcast.";
	private static final String CANCEL = "com.tordarex.ringtones.sounds.FileDownloader.action.CANCEL";

	/**
	 * Source URIs with a pending cancel. The main thread writes it and the worker reads it, hence
	 * the synchronized wrapper.
	 */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super(FileDownloader.class.getSimpleName());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A cancel must reach the running download, so it is not queued behind it.
		if ((intent != null) && CANCEL.equals(intent.getAction())) {
			cancelled.add(intent.getStringExtra(EXTRA + "FROM_URI"));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// super.onStartCommand queues cancel intents too, so they also arrive here after their
		// work is done and are dropped.
		if (CANCEL.equals(intent.getAction())) {
			return;
		}
		String from = intent.getStringExtra(EXTRA + "FROM_URI");
		String to = intent.getStringExtra(EXTRA + "TO_PATH");
		// Clears a cancel left over from an earlier request for this URI, which would otherwise
		// stop this download at its first read.
		cancelled.remove(from);
		File file = new File(to);
		// Without OVERWRITE an existing target counts as done, since this service only creates it
		// by a completed rename.
		if (!intent.getBooleanExtra(EXTRA + "OVERWRITE", false) && file.exists()) {
			send("DOWNLOADED", intent, null);
			return;
		}
		send("DOWNLOADING", intent, null);
		File part = new File(to + ".part");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
			try {
				String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
				if (accept != null) {
					connection.setRequestProperty("Accept", accept);
				}
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code + " for " + from);
				}
				String type = connection.getContentType();
				ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
				// Only the lowercased media type is compared, without parameters: "Audio/MPEG;
				// charset=x" becomes "audio/mpeg".
				String mime = (type != null) ? type.split(";")[0].trim().toLowerCase() : "";
				if ((refused != null) && refused.contains(mime)) {
					throw new IOException("Unacceptable type " + mime + " for " + from);
				}
				file.getParentFile().mkdirs();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						// Checked before each chunk is written, so a cancel takes effect within
						// one read, and remove also consumes the mark.
						if (cancelled.remove(from)) {
							part.delete();
							send("CANCELLED", intent, null);
							return;
						}
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}
			if (!part.renameTo(file)) {
				throw new IOException("Unable to write " + to);
			}
			send("DOWNLOADED", intent, null);
		} catch (IOException | RuntimeException e) {
			part.delete();
			send("ERROR", intent, e.getMessage());
		}
	}

	private void send(String name, Intent request, String errorMessage) {
		Intent broadcast = new Intent(BROADCAST + name);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA + "FROM_URI", request.getStringExtra(EXTRA + "FROM_URI"));
		broadcast.putExtra(EXTRA + "TO_PATH", request.getStringExtra(EXTRA + "TO_PATH"));
		broadcast.putExtra(EXTRA + "AUTOPLAY", request.getBooleanExtra(EXTRA + "AUTOPLAY", false));
		// getMessage can return null, and then ERROR carries no message extra.
		if (errorMessage != null) {
			broadcast.putExtra(EXTRA + "ERROR_MESSAGE", errorMessage);
		}
		sendBroadcast(broadcast);
	}
}
