/*
 * Robolectric tests of the audio cache: downloading, playing from the cache, cancelling, deleting,
 * exporting, resetting the saved position, and keeping the cache across service restarts. Before
 * each test, a local HTTP server serves a small WAV body for any path and an empty HTML page for
 * paths ending in .html, and the playlist gains two FILE items pointing at it after the bundled
 * tracks. Context choices on row 3 act on the song and those on row 4 on the page; host.settle()
 * runs the cache's services until they finish.
 */
package com.tordarex.ringtones.sounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
	/**
	 * Prefix of the extra keys the cache puts on its broadcasts.
	 */
	private static final String EXTRA = "com.tordarex.ringtones.sounds.extra.";
	/**
	 * The bytes every non-HTML request gets; tests compare the cached file against them.
	 */
	private static final byte[] SONG = "RIFF....WAVEfmt a remote song".getBytes();

	private final Host host = new Host();
	private HttpServer server;
	private String song;
	private String page;
	private Audio35519 activity;

	@Before
	public void serveAndStart() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build both URLs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A path ending in .html gets an HTML answer, which the cache must reject.
			boolean html = exchange.getRequestURI().getPath().endsWith(".html");
			exchange.getResponseHeaders().set("Content-Type", html ? "text/html" : "audio/wav");
			byte[] body = html ? "<html></html>".getBytes() : SONG;
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		song = "http://127.0.0.1:" + server.getAddress().getPort() + "/song.wav";
		page = "http://127.0.0.1:" + server.getAddress().getPort() + "/page.html";
		// Storage must read as mounted for the cache to write; the last test switches it off to
		// show the opposite.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host.savePlaylist(new AudioItem(song, "Song", "", AudioItem.Type.FILE),
				new AudioItem(page, "Page", "", AudioItem.Type.FILE));
		activity = host.start();
	}

	@After
	public void stopServing() {
		server.stop(0);
	}

	private AudioCacheService cache() {
		return activity.audioCacheService;
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void downloadPutsTheFileAtItsCachePath() throws Exception {
		PlaybackTest.choose(host, activity, 12, 3);
		assertFalse("a download alone plays nothing", host.audioService.hasMediaPlayer());
		assertEquals(CacheStatus.DOWNLOADED, cache().getState(song));
		assertTrue(cache().isCached(song));
		assertArrayEquals(SONG, Files.readAllBytes(new File(cache().getPath(song)).toPath()));
		assertTrue(activity.isCached(song));

		// Once the song is cached, the play choice starts it at once, and its state moves from
		// DOWNLOADED to READY.
		PlaybackTest.choose(host, activity, 11, 3);
		assertEquals("a cached item plays at once", song, host.audioService.getCurrentItem().getUri());
		assertEquals(CacheStatus.READY, cache().getState(song));
	}

	@Test
	public void downloadAndPlayPlaysTheItemOnceItIsCached() {
		PlaybackTest.choose(host, activity, 11, 3);
		assertTrue(cache().isCached(song));
		assertEquals(song, host.audioService.getCurrentItem().getUri());
		assertTrue(host.audioService.isPlaying());
	}

	@Test
	public void aDownloadInProgressIsCancelled() throws Exception {
		CountDownLatch halfSent = new CountDownLatch(1);
		CountDownLatch cancelled = new CountDownLatch(1);
		server.createContext("/slow.wav", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/wav");
			// Promises twice the song's length but sends only half, then waits up to ten seconds
			// for the test to cancel, so the download is still running when it is cancelled.
			exchange.sendResponseHeaders(200, 2 * SONG.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(SONG);
				out.flush();
				halfSent.countDown();
				cancelled.await(10, TimeUnit.SECONDS);
				out.write(SONG);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		String slow = song.replace("song", "slow");
		cache().downloadFile(slow, false, false);
		// Runs the service start that the download call queued; the server then stalls after the
		// first half.
		host.run(shadowOf(host.app).getNextStartedService());
		assertTrue(halfSent.await(10, TimeUnit.SECONDS));
		// Idles the main looper so the cache's state catches up with the running download.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CacheStatus.DOWNLOADING, cache().getState(slow));

		cache().cancelDownload(slow);
		host.run(shadowOf(host.app).getNextStartedService());
		// The server is released only after the cancel start has run; settle then lets the
		// download end, and no file may be left.
		cancelled.countDown();
		host.settle();
		assertEquals(CacheStatus.CANCELLED, cache().getState(slow));
		assertFalse(new File(cache().getPath(slow)).exists());
	}

	@Test
	public void anHtmlAnswerEndsInError() {
		PlaybackTest.choose(host, activity, 12, 4);
		assertEquals(CacheStatus.ERROR, cache().getState(page));
		assertFalse(cache().isCached(page));
		assertFalse(new File(cache().getPath(page)).exists());
	}

	@Test
	public void deleteRemovesTheFileAndAFailedDeleteTellsWhy() throws Exception {
		PlaybackTest.choose(host, activity, 12, 3);
		File file = new File(cache().getPath(song));
		PlaybackTest.choose(host, activity, 19, 3);
		assertFalse(file.exists());
		assertFalse(cache().isCached(song));
		assertEquals(CacheStatus.READY, cache().getState(song));
		assertEquals("com.tordarex.ringtones.sounds.AudioCache.broadcast.DELETED", lastBroadcast().getAction());

		PlaybackTest.choose(host, activity, 12, 3);
		file.delete();
		// A directory with a child now stands at the file's path, so the next delete fails and its
		// broadcast carries an error message naming the path.
		new File(file, "in the way").mkdirs();
		PlaybackTest.choose(host, activity, 19, 3);
		assertTrue(cache().isCached(song));
		assertEquals("Unable to delete file: '" + file + "'", lastBroadcast().getStringExtra(EXTRA + "ERROR_MESSAGE"));
	}

	@Test
	public void exportCopiesAndResetSavesPositionZero() throws Exception {
		PlaybackTest.choose(host, activity, 12, 3);
		PlaybackTest.choose(host, activity, 13, 3);
		// The export lands in the public Music directory under the cache file's own name.
		File exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
				new File(cache().getPath(song)).getName());
		assertArrayEquals(SONG, Files.readAllBytes(exported.toPath()));

		// A saved position of 5000 ms must be 0 after the reset choice.
		cache().savePosition(song, 5000);
		PlaybackTest.choose(host, activity, 18, 3);
		assertEquals(0, cache().getItem(song).progress);
	}

	@Test
	public void theCacheIsSavedWhenTheServiceGoesAndLoadedOnTheNextBind() {
		PlaybackTest.choose(host, activity, 12, 3);
		// Tearing down the activity and then the cache service saves the cache; a new Host builds
		// fresh services, which must load it on the next bind.
		host.controller.pause().stop().destroy();
		host.cacheService.onDestroy();
		host.settle();

		Host next = new Host();
		Audio35519 again = next.start();
		assertTrue(again.audioCacheService != host.cacheService);
		assertTrue(again.audioCacheService.isCached(song));
		assertEquals(CacheStatus.DOWNLOADED, again.audioCacheService.getState(song));
	}

	@Test
	public void theRefreshPassClearsGoneFilesAndMarksThePlayingTrack() {
		PlaybackTest.choose(host, activity, 12, 3);
		// Deleting the file behind the cache's back and then playing row 3 leaves a stale entry;
		// stopping and restarting the screen must clear it and mark the playing song as STREAMING.
		new File(cache().getPath(song)).delete();
		shadowOf(activity.getListView()).performItemClick(3);
		host.settle();
		host.controller.pause().stop();
		host.controller.restart().start().resume();
		host.settle();
		assertFalse(cache().isCached(song));
		assertEquals(CacheStatus.STREAMING, cache().getState(song));
	}

	@Test
	public void theRulesOfDownloading() {
		AudioCacheService cache = cache();
		PlaybackTest.choose(host, activity, 12, 3);
		new File(cache.getPath(song)).delete();
		// A cached entry whose file is gone is downloaded again, and the call returns true.
		assertTrue(cache.downloadFile(song, false, false));
		host.settle();
		assertTrue("a missing file is downloaded again", new File(cache.getPath(song)).exists());

		// Clearing the recorded starts lets a count of exactly one show that overwrite forces a
		// new download of a file that is present.
		host.started.clear();
		cache.downloadFile(song, true, false);
		host.settle();
		assertEquals("overwrite downloads a cached file again", 1, host.started.size());

		// A LOADED broadcast for another file name carries an empty map, and the cache must ignore
		// it and keep its entries.
		Intent stale = new Intent("com.tordarex.ringtones.sounds.AudioCacheLoader.broadcast.LOADED")
				.putExtra(EXTRA + "FILENAME", "other.dat").putExtra(EXTRA + "AUDIO_CACHE", new AudioCacheMap());
		host.app.sendBroadcast(stale);
		host.settle();
		assertTrue("a load of another file is ignored", cache.isCached(song));

		// With storage removed, both a download and a delete are refused.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse("no download without writable storage", cache.downloadFile(page, false, false));
		assertFalse(cache.deleteItem(song));
	}
}
