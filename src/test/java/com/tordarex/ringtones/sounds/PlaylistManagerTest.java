/*
 * Exercises the playlist manager service under Robolectric by driving its LOAD, SAVE, EXPAND and
 * CANCEL actions, either through the activity's lifecycle or by passing intents to the host
 * directly. Each test then checks three things: the status the manager reports, the broadcast it
 * sent last, and the order of actions it was started with. Within one test, a first start writes
 * the playlist file to the app's files directory and a later Host reads it back. age rewrites the
 * file's savedTimestamp to make it look older or newer than the one-day limit that load passes.
 */
package com.tordarex.ringtones.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Action names are this prefix plus LOAD, SAVE, EXPAND or CANCEL. actions() keeps only what
	 * follows the last dot, so the prefix never reaches the assertions.
	 */
	private static final String ACTION = "com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.action.";
	private static final String EXTRA = "com.tordarex.ringtones.sounds.PlaylistManager.extra.";
	private static final String FILE = "Audio35519_playlist.json";

	private final Host host = new Host();

	/** The actions the playlist manager was started with. */
	private List<String> actions(List<Intent> intents) {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : intents) {
			// Only intents aimed at the playlist manager count, so a SetRingtoneService start is
			// skipped. Each intent needs a component, or getComponent() returns null and the call
			// throws.
			if (intent.getComponent().getClassName().equals(Audio35519_PlaylistManager.class.getName()))
				actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
		}
		return actions;
	}

	/** Moves the saved timestamp of the playlist file by the given milliseconds. */
	private void age(long millis) throws Exception {
		File file = new File(host.app.getFilesDir(), FILE);
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// A positive value moves the timestamp into the past. A negative one, such as -3600000,
		// moves it an hour into the future.
		json.put("savedTimestamp", json.getLong("savedTimestamp") - millis);
		Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private Intent load() {
		// The maximum age of 86400000 ms is one day. Tests that need another limit put the extra
		// again to replace it.
		return new Intent(ACTION + "LOAD", null, host.app, Audio35519_PlaylistManager.class)
				.putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L);
	}

	/** The last broadcast the manager sent. */
	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
		// Broadcasts are recorded oldest first, so the newest is last. This throws if nothing has
		// been sent.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void secondStartLoadsTheSavedFileWithoutExpanding() {
		host.start();
		// Pausing, stopping and settling let the first start's save finish, so the file exists for
		// the second Host.
		host.controller.pause().stop().destroy();
		host.settle();
		Host second = new Host();
		Audio35519 activity = second.start();
		// A fresh saved file gives LOAD followed by SAVE, with no EXPAND.
		assertEquals(List.of("LOAD", "SAVE"), actions(second.started));
		assertEquals(List.of("Chime", "Bell", "Beep"), Host.titles(activity));
	}

	@Test
	public void aPlaylistTwoDaysOldIsStaleAndReExpanded() throws Exception {
		host.start();
		host.controller.pause().stop().destroy();
		host.settle();
		// Two days is 172800000 ms, past the 86400000 ms limit of load(), so the file counts as
		// stale.
		age(2 * 86400000L);
		Host second = new Host();
		second.start();
		assertEquals(List.of("LOAD", "EXPAND"), actions(second.started));
	}

	@Test
	public void loadGivesLoadedForAFreshFileAndNotLoadedOtherwise() throws Exception {
		// Before any start no playlist file exists, so the load reports NOT_FOUND.
		host.run(load());
		host.awaitIntentServices();
		assertEquals(PlaylistStatus.NOT_FOUND, Audio35519_PlaylistManager.getStatus(host.app));
		assertTrue(lastBroadcast().getAction().endsWith("PLAYLIST_NOT_LOADED"));

		host.start();
		host.run(load());
		host.awaitIntentServices();
		assertEquals(PlaylistStatus.FRESH, Audio35519_PlaylistManager.getStatus(host.app));
		Intent loaded = lastBroadcast();
		assertTrue(loaded.getAction().endsWith("PLAYLIST_LOADED"));
		Playlist playlist = loaded.getParcelableExtra(EXTRA + "PLAYLIST");
		// Index 2 is the third track, Beep, whose file is beep.wav.
		assertEquals("beep.wav", playlist.getItem(2).getUri());

		age(-3600000L);
		host.run(load());
		host.awaitIntentServices();
		assertEquals("a file dated in the future is stale", PlaylistStatus.STALE,
				Audio35519_PlaylistManager.getStatus(host.app));
		assertTrue(lastBroadcast().getAction().endsWith("PLAYLIST_NOT_LOADED"));

		// With a maximum age of 0, even the future-dated file is accepted.
		host.run(load().putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L));
		host.awaitIntentServices();
		assertEquals("no maximum age takes any file", PlaylistStatus.FRESH,
				Audio35519_PlaylistManager.getStatus(host.app));
	}

	@Test
	public void cancelMarksTheRunningLoadCancelled() {
		host.start();
		// The service is built directly so CANCEL and the load reach the same instance, with
		// CANCEL first so it is in effect when the load is handled.
		Audio35519_PlaylistManager manager = org.robolectric.Robolectric
				.buildService(Audio35519_PlaylistManager.class).create().get();
		manager.onStartCommand(new Intent(ACTION + "CANCEL"), 0, 1);
		manager.onHandleIntent(load());
		assertEquals(PlaylistStatus.CANCELLED_LOADING, Audio35519_PlaylistManager.getStatus(host.app));
		assertEquals("CANCELLED_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void aSaveWithoutPlaylistOrFileNameIsAnError() {
		Audio35519 activity = host.start();
		Intent save = new Intent(ACTION + "SAVE", null, host.app, Audio35519_PlaylistManager.class);
		// The first save names a file but carries no playlist.
		host.run(new Intent(save).putExtra(EXTRA + "FILENAME", FILE));
		host.awaitIntentServices();
		assertEquals(PlaylistStatus.ERROR_SAVING, Audio35519_PlaylistManager.getStatus(host.app));
		// The second save carries the playlist but names no file.
		host.run(new Intent(save).putExtra(EXTRA + "PLAYLIST", activity.playlist));
		host.awaitIntentServices();
		assertEquals(PlaylistStatus.ERROR_SAVING, Audio35519_PlaylistManager.getStatus(host.app));
		assertTrue(lastBroadcast().getAction().endsWith("ERROR"));
	}

	@Test
	public void stopSavesAndRestartReloadsOrReExpands() {
		host.start();
		// Clearing drops the actions of the first start, so only what stop triggers is checked.
		host.started.clear();
		host.controller.pause().stop();
		host.settle();
		assertEquals(List.of("SAVE"), actions(host.started));

		// After the SAVED status left by stop, a restart loads the file and then saves again.
		host.controller.restart().start().resume();
		host.settle();
		assertEquals("after SAVED the playlist is loaded", List.of("SAVE", "LOAD", "SAVE"),
				actions(host.started));

		// A direct EXPAND leaves the expanded status behind, so the next restart expands again
		// rather than loading.
		host.run(new Intent(ACTION + "EXPAND", null, host.app, Audio35519_PlaylistManager.class)
				.putExtra(EXTRA + "PLAYLIST", host.controller.get().playlist)
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio35519_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio35519_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio35519_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio35519_track_types));
		host.awaitIntentServices();
		host.started.clear();
		host.controller.pause().stop().restart().start().resume();
		host.settle();
		assertEquals("after EXPANDED the playlist is expanded again", List.of("SAVE", "EXPAND"),
				actions(host.started));
	}

	@Test
	public void aPlaylistThatIsNotExpandedIsBuiltFromItsAssetFolder() {
		// Building from the asset folder without resource arrays gives titles taken from file
		// names, so bell.wav becomes "bell", not the "Bell" of the expanded list.
		Playlist playlist = new PlaylistBuilder(host.app).setPath("Audio35519/playlist_314411_286128_35519")
				.setContext(host.app).build();
		assertNotNull(playlist);
		assertEquals(3, playlist.size());
		assertTrue(playlist.indexOfUri("bell.wav") != -1);
		assertEquals("bell", playlist.getItem(playlist.indexOfUri("bell.wav")).getTitle());
	}
}
