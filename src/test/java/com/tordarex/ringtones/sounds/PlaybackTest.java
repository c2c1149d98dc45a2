/*
 * Robolectric tests of playback through the Audio35519 screen and AudioService: row taps,
 * transport buttons, context menu groups, seeking, repeat and shuffle modes, going to the current
 * track, and audio focus. Host makes every source prepare at once and last 2000 ms, so letting the
 * clock run 2000 ms ends a track; the bundled rows 0, 1 and 2 hold chime.wav, bell.wav and
 * beep.wav. Each action is followed by host.settle(), so service starts and broadcasts are handled
 * before the checks.
 */
package com.tordarex.ringtones.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * Field order matters: the host must exist before start() opens the screen, and service is the
	 * host's bound AudioService.
	 */
	private final Host host = new Host();
	private final Audio35519 activity = host.start();
	private final AudioService service = host.audioService;

	private void click(int id) {
		activity.findViewById(id).performClick();
		host.settle();
	}

	/** Lets the looper's clock run, as the player plays. */
	private void play(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		host.settle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int image(int id) {
		// Reads the drawable resource the image was created from, so it can be compared with
		// R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void tapRow(int position) {
		shadowOf(activity.getListView()).performItemClick(position);
		host.settle();
	}

	@Test
	public void aRowTapPlaysThatTrack() {
		tapRow(1);
		assertTrue(service.isPlaying());
		assertEquals("bell.wav", service.getCurrentItem().getUri());
		assertEquals("Bell", text(R.id.track_title));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
		// One second in, the current time reads 0:01 (1000 / 1000 = 1 s), against a total of 0:02
		// from the 2000 ms track.
		play(1000);
		assertEquals("0:01", text(R.id.time_current));
		assertEquals("0:02", text(R.id.time_total));
	}

	/** Chooses a context menu entry of the group for the row, as the menu hands it on. */
	static void choose(Host host, Audio35519 activity, int group, int position) {
		// A bare menu item whose id carries the row position and whose group id selects the
		// action; settle then runs whatever the choice started.
		org.robolectric.fakes.RoboMenuItem item = new org.robolectric.fakes.RoboMenuItem(position);
		item.setGroupId(group);
		activity.onContextItemSelected(item);
		host.settle();
	}

	@Test
	public void theContextGroupsPlayPauseAndStopATrack() {
		choose(host, activity, 14, 2);
		assertEquals("beep.wav", service.getCurrentItem().getUri());
		choose(host, activity, 16, 1);
		assertTrue("only the current track pauses", service.isPlaying());
		choose(host, activity, 16, 2);
		assertTrue(service.isPaused());
		choose(host, activity, 15, 0);
		assertEquals("chime.wav", service.getCurrentItem().getUri());
		assertTrue(service.isPlaying());
		choose(host, activity, 17, 0);
		assertEquals(PlaybackState.Stopped, service.getState());
	}

	@Test
	public void nextPauseAndStopReachTheService() {
		tapRow(0);
		click(R.id.next);
		assertEquals("bell.wav", service.getCurrentItem().getUri());
		assertEquals("Bell", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("chime.wav", service.getCurrentItem().getUri());
		click(R.id.pause);
		assertTrue(service.isPaused());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
		// Each 500 ms step flips the paused time's visibility: it is hidden after the first step
		// and shown again after the second.
		play(500);
		assertEquals("the time blinks while paused", View.INVISIBLE,
				activity.findViewById(R.id.time_current).getVisibility());
		play(500);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.time_current).getVisibility());
		click(R.id.play);
		assertTrue(service.isPlaying());
		// Stop lives in the options menu, so it is fired through the window panel and then
		// settled.
		activity.getWindow().performPanelIdentifierAction(android.view.Window.FEATURE_OPTIONS_PANEL, R.id.stop, 0);
		host.settle();
		assertEquals(PlaybackState.Stopped, service.getState());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void aDragOfTheSeekBarSeeks() {
		tapRow(0);
		// Calls the listener as a user drag would (fromUser true); 1500 ms shows as 0:01 because
		// seconds are truncated.
		shadowOf(activity.seekBar).getOnSeekBarChangeListener().onProgressChanged(activity.seekBar, 1500, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1500, service.getCurrentPosition());
		assertEquals("0:01", text(R.id.time_current));
	}

	@Test
	public void theRepeatModeDecidesWhatFollowsTheLastTrack() {
		// From OFF, each click cycles ONE_TRACK, ALL_TRACKS, OFF, so two clicks reach ALL_TRACKS.
		click(R.id.indicator_repeat_box);
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
		tapRow(2);
		// 2000 ms is the whole track, so row 2, the last one, ends and the repeat mode decides
		// what follows.
		play(2000);
		assertEquals("repeat all starts the first track", "chime.wav", service.getCurrentItem().getUri());
		assertTrue(service.isPlaying());

		// A third click turns repeat off; a fourth click below selects ONE_TRACK.
		click(R.id.indicator_repeat_box);
		tapRow(2);
		play(2000);
		assertEquals("repeat off stops after the last track", PlaybackState.Stopped, service.getState());

		click(R.id.indicator_repeat_box);
		tapRow(1);
		play(2000);
		assertEquals("repeat one plays the track again", "bell.wav", service.getCurrentItem().getUri());
		assertTrue(service.isPlaying());
	}

	@Test
	public void theRepeatBoxCyclesItsImageAndPreference() {
		int[] images = { R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all,
				R.drawable.ic_indicator_repeat_off };
		RepeatMode[] modes = { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF };
		for (int i = 0; i < 3; i++) {
			click(R.id.indicator_repeat_box);
			assertEquals(images[i], image(R.id.indicator_repeat));
			assertEquals(modes[i], activity.getRepeatMode());
			// The mode must reach both the screen and its playlist.
			assertEquals(modes[i], activity.playlist.getRepeatMode());
		}
		// Three clicks end back at OFF, whose toast is the latest one.
		assertEquals("Repeat is off.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theShuffleBoxTogglesTheOrderOfTheServicesPlaylist() {
		tapRow(0);
		click(R.id.indicator_shuffle_box);
		assertEquals(R.drawable.ic_indicator_shuffle_on, image(R.id.indicator_shuffle));
		assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
		assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
		java.util.Set<String> heard = new java.util.HashSet<String>();
		// Three next steps from a shuffled start must cover all three tracks without repeating
		// one.
		for (int i = 0; i < 3; i++) {
			heard.add(service.getCurrentItem().getUri());
			click(R.id.next);
		}
		assertEquals("a shuffled round plays each track once", 3, heard.size());
		activity.getWindow().performPanelIdentifierAction(android.view.Window.FEATURE_OPTIONS_PANEL,
				R.id.shuffle_mode_off, 0);
		assertEquals(PlaylistMode.SEQUENTIAL, activity.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_off, image(R.id.indicator_shuffle));
	}

	@Test
	public void gotoCurrentTrackScrollsToThePlayingTrackOrSaysThereIsNone() {
		activity.getWindow().performPanelIdentifierAction(android.view.Window.FEATURE_OPTIONS_PANEL,
				R.id.goto_current_track, 0);
		assertEquals(activity.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());
		tapRow(2);
		// Clears the earlier toast, so a null latest toast proves none was shown while a track
		// plays.
		ShadowToast.reset();
		activity.getWindow().performPanelIdentifierAction(android.view.Window.FEATURE_OPTIONS_PANEL,
				R.id.goto_current_track, 0);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(2, activity.getListView().getSelectedItemPosition());
	}

	@Test
	public void withoutTheServicePrevAndNextMoveTheHighlightedTrack() {
		// Without a bound service, next and prev move only the playlist's current index.
		activity.audioService = null;
		click(R.id.next);
		assertEquals(0, activity.playlist.getCurrentTrackIndex());
		// With three rows and repeat off, two more next presses stop at index 2, the last row.
		click(R.id.next);
		click(R.id.next);
		assertEquals("next stops at the last track with repeat off", 2, activity.playlist.getCurrentTrackIndex());
		click(R.id.prev);
		assertEquals(1, activity.playlist.getCurrentTrackIndex());
	}

	@Test
	public void playAfterStopResumesWhenFocusComesBack() {
		tapRow(0);
		activity.getWindow().performPanelIdentifierAction(android.view.Window.FEATURE_OPTIONS_PANEL, R.id.stop, 0);
		host.settle();
		click(R.id.play);
		// After stop and then play, a loss that may not duck followed by a regain must leave the
		// track playing.
		service.onFocusLost(false);
		service.onFocusGained();
		assertTrue(service.isPlaying());
	}

	@Test
	public void focusLossPausesAndItsRegainResumes() {
		tapRow(0);
		// Only the loss that may not duck pauses; regaining focus then resumes.
		service.onFocusLost(true);
		assertTrue("a loss that may duck keeps playing", service.isPlaying());
		service.onFocusLost(false);
		assertTrue(service.isPaused());
		service.onFocusGained();
		assertTrue(service.isPlaying());
		// Regaining focus resumes only a pause caused by losing focus, not one the user made.
		click(R.id.pause);
		service.onFocusGained();
		assertFalse("a pause by the user stays", service.isPlaying());
	}
}
