/*
 * Checks setting a bundled track as the default ringtone, alarm or notification sound. Choosing a
 * row's menu entry starts SetRingtoneService, which copies the asset into a folder of external
 * storage, adds it to the media store and points the default at it. Each test gets its own
 * activity from the field initialisers. External storage is mounted only where a test sets it with
 * ShadowEnvironment. Other tests cover the error broadcast for a missing asset and the toasts
 * shown when the screen refuses before starting any service.
 */
package com.tordarex.ringtones.sounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
	private static final String PREFIX = "com.tordarex.ringtones.sounds.SetRingtoneService.";
	private final Host host = new Host();
	/**
	 * JUnit makes a new instance for each test, so every test starts a fresh activity here.
	 */
	private final Audio35519 activity = host.start();

	private byte[] asset(String name) throws Exception {
		InputStream in = activity.getAssets().open("Audio35519/playlist_314411_286128_35519/" + name);
		return in.readAllBytes();
	}

	/** The file of the media store entry the default sound of the type points at. */
	private File defaultSoundFile(int type) {
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, type);
		// The default must point into external audio media, not at the asset itself.
		assertTrue(uri.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()));
		// Column 1 is the alarm flag for TYPE_ALARM and the ringtone flag for any other type. The
		// check below requires it to be 1.
		Cursor entry = activity.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA,
				type == RingtoneManager.TYPE_ALARM ? MediaStore.Audio.AudioColumns.IS_ALARM
						: MediaStore.Audio.AudioColumns.IS_RINGTONE }, null, null, null);
		assertTrue(entry.moveToFirst());
		assertEquals(1, entry.getInt(1));
		// Column 0 holds the file path stored in the media store entry.
		return new File(entry.getString(0));
	}

	@Test
	public void ringtoneAndAlarmBecomeTheDefaultSounds() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Menu entry 1 on row 1, Bell, sets the ringtone.
		PlaybackTest.choose(host, activity, 1, 1);
		File ringtone = defaultSoundFile(RingtoneManager.TYPE_RINGTONE);
		assertEquals(Environment.DIRECTORY_RINGTONES, ringtone.getParentFile().getName());
		assertArrayEquals(asset("bell.wav"), Files.readAllBytes(ringtone.toPath()));
		assertArrayEquals(asset("bell.wav"), activity.getContentResolver().openInputStream(
				RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE)).readAllBytes());

		// Menu entry 3 on row 2, Beep, sets the alarm.
		PlaybackTest.choose(host, activity, 3, 2);
		File alarm = defaultSoundFile(RingtoneManager.TYPE_ALARM);
		assertEquals(Environment.DIRECTORY_ALARMS, alarm.getParentFile().getName());
		assertArrayEquals(asset("beep.wav"), Files.readAllBytes(alarm.toPath()));
		Intent sent = shadowOf(host.app).getBroadcastIntents().get(shadowOf(host.app).getBroadcastIntents().size() - 1);
		assertEquals(PREFIX + "RINGTONE_SET", sent.getAction());
	}

	@Test
	public void aMissingAssetBroadcastsTheError() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// gone.wav is not in the asset folder, so copying it fails.
		host.run(new Intent(host.app, SetRingtoneService.class)
				.putExtra(PREFIX + "AUDIO_ITEM", new AudioItem("gone.wav", "Gone", "", AudioItem.Type.ASSET))
				.putExtra(PREFIX + "AUDIO_FOLDER", "Audio35519/playlist_314411_286128_35519")
				.putExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION));
		host.awaitIntentServices();
		List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
		Intent error = sent.get(sent.size() - 1);
		assertEquals(PREFIX + "ERROR", error.getAction());
		assertTrue(error.getStringExtra(PREFIX + "ERROR_MESSAGE").startsWith("Unable to set Gone"));
		// The failed attempt leaves the notification default unset.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
	}

	@Test
	public void theScreenRefusesWhatCanNotBeSet() {
		// Storage is not mounted yet, so the notification choice is refused with a toast.
		PlaybackTest.choose(host, activity, 2, 0);
		assertEquals("No external storage: can't set the notification sound.", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With no phone type, choosing the ringtone gives the Wi-Fi refusal.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		PlaybackTest.choose(host, activity, 1, 0);
		assertEquals(activity.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());

		// Row 7 does not exist in a three-row list.
		PlaybackTest.choose(host, activity, 2, 7);
		assertEquals(activity.getString(R.string.error_could_not_get_selected_item), ShadowToast.getTextOfLatestToast());

		// The live stream becomes row 3, after the three bundled tracks.
		activity.playlist.items.add(new AudioItem("http://127.0.0.1:1/live", "Live", "", AudioItem.Type.STREAM));
		PlaybackTest.choose(host, activity, 3, 3);
		assertEquals("A live stream can't be set as the alarm sound.", ShadowToast.getTextOfLatestToast());

		activity.playlist = null;
		PlaybackTest.choose(host, activity, 3, 0);
		assertEquals(activity.getString(R.string.error_no_attached_playlist), ShadowToast.getTextOfLatestToast());
		// Each refusal stops before any SetRingtoneService start.
		assertEquals("no service was started", 0, host.started.stream()
				.filter(intent -> intent.getComponent().getClassName().endsWith("SetRingtoneService")).count());
	}
}
