package com.tordarex.ringtones.sounds;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies a track into the public folder of its sound type, adds the copy to the media store and
 * makes it the default ringtone, notification sound or alarm sound.
 */
public class SetRingtoneService extends IntentService {
	private static final String PREFIX = "com.tordarex.ringtones.sounds.SetRingtoneService.";

	public SetRingtoneService() {
		super(SetRingtoneService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String audioFolder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		try {
			String directory = (type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS
					: (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS
							: Environment.DIRECTORY_RINGTONES;
			InputStream in = open(item, audioFolder);
			String uri = item.getUri();
			String name = uri.substring(uri.lastIndexOf('/') + 1);
			String mimeType = URLConnection.guessContentTypeFromName(name);

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, (mimeType != null) ? mimeType : "audio/mpeg");
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
					type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			// The media store places the copy in the public folder of the type; before Android 10
			// the app names the file there itself.
			if (Build.VERSION.SDK_INT >= 29) {
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			} else {
				File folder = Environment.getExternalStoragePublicDirectory(directory);
				folder.mkdirs();
				values.put(MediaStore.MediaColumns.DATA, new File(folder, name).getAbsolutePath());
			}
			Uri entry = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			if (entry == null) {
				in.close();
				throw new IOException("The media store did not take " + name);
			}
			copy(in, getContentResolver().openOutputStream(entry));
			RingtoneManager.setActualDefaultRingtoneUri(this, type, entry);
			send(new Intent(PREFIX + "RINGTONE_SET").putExtra(PREFIX + "RINGTONE_TYPE", type));
		} catch (IOException | RuntimeException e) {
			send(new Intent(PREFIX + "ERROR").putExtra(PREFIX + "ERROR_MESSAGE",
					"Unable to set " + item.getTitle() + ": " + e.getMessage()));
		}
	}

	/**
	 * An asset item is read from the audio folder, a remote one from its URL, any other from its
	 * file.
	 */
	private InputStream open(AudioItem item, String audioFolder) throws IOException {
		if (item.isAsset()) {
			boolean inFolder = (audioFolder != null) && (audioFolder.length() > 0);
			return getAssets().open(inFolder ? audioFolder + "/" + item.getUri() : item.getUri());
		}
		if (item.isRemote()) {
			return new URL(item.getUri()).openStream();
		}
		return new FileInputStream(Uri.parse(item.getUri()).getPath());
	}

	/**
	 * Copies a stream into another and closes both; the app's file reads use it too.
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private void send(Intent intent) {
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
}
