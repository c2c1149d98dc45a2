package com.tordarex.ringtones.sounds;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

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
			File folder = Environment.getExternalStoragePublicDirectory(directory);
			folder.mkdirs();
			String uri = item.getUri();
			File file = new File(folder, uri.substring(uri.lastIndexOf('/') + 1));
			copy(open(item, audioFolder), file);

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
					type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			Uri entry = getContentResolver().insert(
					MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			if (entry == null) {
				throw new IOException("The media store did not take " + file);
			}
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

	static void copy(InputStream in, File file) throws IOException {
		try {
			OutputStream out = new FileOutputStream(file);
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
