/*
 * Tests the track info dialog opened by choosing menu entry 6 on a playlist row. A background task
 * gathers the item's title, description, tags read through MediaMetadataRetriever, or a live
 * stream's server status, and the main looper then shows them. host.savePlaylist places extra
 * items after the three bundled tracks, so the first extra is row 3. One test serves a stream from
 * a local StreamServer. Others cover parsing the status page, an unreachable port, cancelling the
 * progress dialog and the dialog surviving recreation of the activity.
 */
package com.tordarex.ringtones.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import stream.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	private final Host host = new Host();

	private Audio35519 startWith(AudioItem... extra) throws Exception {
		// The playlist is saved before the start, so the first start loads it with the extras
		// included.
		host.savePlaylist(extra);
		return host.start();
	}

	/** Chooses "track info" for the row and lets its task report. */
	private Dialog trackInfo(Audio35519 activity, int position) {
		PlaybackTest.choose(host, activity, 6, position);
		// Idling the main looper lets the task deliver its result and show the info dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static int visibility(Dialog dialog, int id) {
		return dialog.findViewById(id).getVisibility();
	}

	@Test
	public void aBundledTrackShowsItsTitleAndDescription() throws Exception {
		Audio35519 activity = startWith();
		Dialog dialog = trackInfo(activity, 1);
		assertTrue(dialog.isShowing());
		assertEquals("Bell", text(dialog, R.id.title_text));
		assertEquals("A middle tone, half a second long.", text(dialog, R.id.description_text));
		assertEquals(View.GONE, visibility(dialog, R.id.artist_heading));
		assertEquals(View.GONE, visibility(dialog, R.id.shoutcast_text));
		assertNull(activity.currentItem);
	}

	@Test
	public void aRemoteFileShowsTheTagsOfItsUri() throws Exception {
		String uri = "http://127.0.0.1:9/song.mp3";
		// The shadow retriever returns these tags only for this exact URI.
		ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ALBUM, "First");
		ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		Audio35519 activity = startWith(new AudioItem(uri, "Song", "A remote song.", AudioItem.Type.FILE));
		Dialog dialog = trackInfo(activity, 3);
		assertEquals("Song", text(dialog, R.id.title_text));
		assertEquals("The Band", text(dialog, R.id.artist_text));
		assertEquals("First", text(dialog, R.id.album_text));
		assertEquals("1999", text(dialog, R.id.year_text));
		assertEquals(View.VISIBLE, visibility(dialog, R.id.year_heading));
	}

	@Test
	public void aLiveStreamShowsTheStatusOfItsServer() throws Exception {
		byte[] sound;
		try (InputStream in = host.app.getAssets().open("Audio35519/playlist_314411_286128_35519/chime.wav")) {
			sound = in.readAllBytes();
		}
		// Port 0 picks a free port. The maximum of 16 is what the status text must report.
		StreamServer server = new StreamServer(0, sound, "Evening Chimes", 16);
		new Thread(server).start();
		// Connecting to /stream and reading one byte ensures the server has counted this listener,
		// so the status shows one current, one unique and a peak of one.
		try (Socket listener = new Socket("127.0.0.1", server.getPort())) {
			listener.getOutputStream().write("GET /stream HTTP/1.0\r\n\r\n".getBytes());
			listener.getInputStream().read();
			Audio35519 activity = startWith(new AudioItem("http://127.0.0.1:" + server.getPort() + "/stream",
					"Radio", "A live stream.", AudioItem.Type.STREAM));
			Dialog dialog = trackInfo(activity, 3);
			String nl = System.getProperty("line.separator");
			// The item's title and the stream's title are joined by two line separators.
			assertEquals("Radio" + nl + nl + "Evening Chimes", text(dialog, R.id.title_text));
			assertEquals("Status: online" + nl + "Current Listeners: 1 (1 unique)" + nl + "Peak Listeners: 1" + nl
					+ "Max Listeners: 16" + nl + "Bitrate: 64", text(dialog, R.id.shoutcast_text));
		} finally {
			server.close();
		}
	}

	@Test
	public void theStatusPageIsParsedFieldByField() {
		// The fields in order are current 3, status 1, peak 9, max 32, unique 2 and bitrate 128.
		// Everything after the sixth comma is the title, commas included.
		StreamStatus status = StreamStatus.parse("<html><body>3,1,9,32,2,128,Song, with a comma</body></html>");
		assertEquals(3, status.getCurrentListeners());
		assertEquals(2, status.getUniqueListeners());
		assertEquals(128, status.getBitrate());
		assertEquals("Song, with a comma", status.getStreamTitle());
		// Only three fields are present, so max listeners falls back to 0 and the title to "".
		StreamStatus offline = StreamStatus.parse("<html><body>0,0,4</body></html>");
		assertEquals("an offline server", 0, offline.getStatus());
		assertEquals("a missing field is 0", 0, offline.getMaxListeners());
		assertEquals("", offline.getStreamTitle());
		// A page without a body parses to the same value as empty().
		assertEquals(StreamStatus.empty(), StreamStatus.parse("<html></html>"));
	}

	@Test
	public void anUnreachableStreamShowsTitleWithoutStatus() throws Exception {
		// Binding and then closing a socket yields a port where nothing listens, so the connection
		// is refused.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		Audio35519 activity = startWith(new AudioItem("http://127.0.0.1:" + port + "/stream", "Radio", "Gone.",
				AudioItem.Type.STREAM));
		Dialog dialog = trackInfo(activity, 3);
		assertEquals("Radio", text(dialog, R.id.title_text));
		assertEquals(View.GONE, visibility(dialog, R.id.shoutcast_heading));
	}

	@Test
	public void cancellingTheProgressDialogCancelsTheTask() throws Exception {
		Audio35519 activity = startWith();
		java.util.List<Runnable> running = new java.util.ArrayList<Runnable>();
		// Tasks are queued instead of run, so the fetch is still pending when its progress dialog
		// is cancelled.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(running::add);
		PlaybackTest.choose(host, activity, 6, 0);
		BackgroundTask task = activity.loadingTask;
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.loadingTask);
		assertTrue(((android.os.AsyncTask<?, ?, ?>) task).isCancelled());
		// Running the queued work after cancelling must not bring up an info dialog.
		running.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("no info dialog follows", !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anAssetThatCanNotBeOpenedStillShowsTitleAndDescription() throws Exception {
		Audio35519 activity = startWith(new AudioItem("missing.wav", "Missing", "Not bundled.", AudioItem.Type.ASSET));
		Dialog dialog = trackInfo(activity, 3);
		assertEquals("Missing", text(dialog, R.id.title_text));
		assertEquals("Not bundled.", text(dialog, R.id.description_text));
	}

	@Test
	public void withoutAnItemTheErrorToastShows() throws Exception {
		Audio35519 activity = startWith();
		activity.currentItem = null;
		// Dialog 3 is the progress dialog. With no current item, it shows the error toast.
		activity.showDialog(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Unable to get track info for that item.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theInfoDialogSurvivesRotation() throws Exception {
		Audio35519 activity = startWith();
		trackInfo(activity, 2);
		// The activity is recreated while the Beep info dialog is showing.
		host.controller.recreate();
		host.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Beep", text(dialog, R.id.title_text));
		assertEquals("A low tone, half a second long.", text(dialog, R.id.description_text));
	}

	@Test
	public void aFetchRestoredByRotationWhileThePlaylistLoadsShowsTheInfo() throws Exception {
		Audio35519 activity = startWith();
		java.util.List<Runnable> running = new java.util.ArrayList<Runnable>();
		// The fetch is held back so it is still pending when the activity is recreated.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(running::add);
		PlaybackTest.choose(host, activity, 6, 0);
		host.controller.recreate();
		// From here on tasks run at once, including any the recreated activity starts.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		running.forEach(Runnable::run);
		// The system restores the managed progress dialog, which Robolectric's recreate leaves out.
		host.controller.get().showDialog(3);
		host.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Chime", text(dialog, R.id.title_text));
	}
}
