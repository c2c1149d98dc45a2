/*
 * Robolectric tests of the Audio35519 screen's action bar: the share item and context share text,
 * the refresh item's progress view, the shuffle and repeat check marks, the navigation list and
 * the list position across recreation. Each test starts the screen through Host, acts through the
 * menu or window, and calls host.settle() so started services and queued broadcasts run before it
 * asserts.
 */
package com.tordarex.ringtones.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Window;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {
	private final Host host = new Host();

	/** The options menu as ABS builds it for the screen, created and prepared. */
	private static MenuBuilder menu(Audio35519 activity) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/**
	 * Takes the next activity the screen started, which must be an ACTION_SEND, and returns its
	 * text; each call consumes one started intent.
	 */
	private String sharedText(Audio35519 activity) {
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		return sent.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void theShareItemSendsWhatPlays() {
		Audio35519 activity = host.start();
		assertTrue(menu(activity).findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.share, 0);
		// Before any track plays the shared text uses the default name; after tapping row 1 and
		// settling it names that track.
		assertEquals("Listening to Ringtones", sharedText(activity));
		shadowOf(activity.getListView()).performItemClick(1);
		host.settle();
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.share, 0);
		assertEquals("Listening to Bell", sharedText(activity));
	}

	@Test
	public void theContextShareNamesTheTrack() {
		Audio35519 activity = host.start();
		PlaybackTest.choose(host, activity, 4, 2);
		assertEquals("Listening to Beep", sharedText(activity));
	}

	@Test
	public void theNowPlayingTextNamesWhatTheTrackHolds() throws Exception {
		AudioItem full = new AudioItem("a.wav", "T", "", AudioItem.Type.ASSET);
		full.album = "L";
		full.artist = "A";
		full.year = "Y";
		AudioItem artistYear = new AudioItem("b.wav", "T", "", AudioItem.Type.ASSET);
		artistYear.artist = "A";
		artistYear.year = "Y";
		AudioItem year = new AudioItem("c.wav", "T", "", AudioItem.Type.ASSET);
		year.year = "Y";
		AudioItem remote = new AudioItem("http://127.0.0.1:9/r.mp3", "R", "", AudioItem.Type.FILE);
		AudioItem untitled = new AudioItem("d.wav", "", "", AudioItem.Type.ASSET);
		AudioItem nothing = new AudioItem("", "", "", AudioItem.Type.ASSET);
		host.savePlaylist(full, artistYear, year, remote, untitled, nothing);
		Audio35519 activity = host.start();
		// Each text follows from its item: album, artist and year give (L, A, Y); a missing tag
		// drops out, so artist and year give (A, Y); a FILE item adds its URI; an empty title
		// falls back to the file name; with neither, the default name is sent.
		String[] expected = { "Listening to T (L, A, Y)", "Listening to T (A, Y)", "Listening to T (Y)",
				"Listening to R http://127.0.0.1:9/r.mp3", "Listening to d.wav", "Listening to Ringtones" };
		for (int i = 0; i < expected.length; i++) {
			// The added items start at row 3, after the bundled rows 0 to 2.
			PlaybackTest.choose(host, activity, 4, 3 + i);
			assertEquals(expected[i], sharedText(activity));
		}
	}

	@Test
	public void refreshShowsProgressUntilTheExpansionArrives() throws Exception {
		Audio35519 activity = host.start();
		MenuBuilder menu = menu(activity);
		// While the expansion runs, the refresh item carries an action view; once settle lets the
		// result arrive, that view must be gone.
		activity.onOptionsItemSelected(menu.findItem(R.id.refresh));
		assertNotNull(menu.findItem(R.id.refresh).getActionView());
		host.settle();
		assertEquals("PLAYLIST_EXPANDED arrived", PlaylistStatus.SAVED, Audio35519_PlaylistManager.getStatus(activity));
		assertNull(menu.findItem(R.id.refresh).getActionView());
	}

	@Test
	public void aRefreshRunningBeforeTheMenuExistsShowsOnceItComes() throws Exception {
		Audio35519 activity = host.start();
		// Marks the playlist manager's saved status as expanding, so the recreated screen finds a
		// refresh in progress before it has built its menu.
		host.app.getSharedPreferences("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager", 0).edit()
				.putString("STATUS", PlaylistStatus.EXPANDING.name()).commit();
		host.controller.recreate();
		// refreshMenuItem is private, so reflection reads it from the recreated activity.
		java.lang.reflect.Field refresh = Audio35519.class.getDeclaredField("refreshMenuItem");
		refresh.setAccessible(true);
		assertNotNull(((MenuItem) refresh.get(host.controller.get())).getActionView());
	}

	@Test
	public void theShuffleItemsGetTheirCheckMark() {
		Audio35519 activity = host.start();
		MenuBuilder menu = menu(activity);
		assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_off).isChecked());
		MenuItem on = menu.findItem(R.id.shuffle_mode_on);
		// Choosing an item returns true and moves the check within its group, so shuffle off loses
		// its mark.
		assertTrue(activity.onOptionsItemSelected(on));
		assertTrue(on.isChecked());
		assertFalse(menu.findItem(R.id.shuffle_mode_off).isChecked());
		assertEquals(PlaylistMode.SHUFFLE, activity.getPlaylistMode());
		activity.onOptionsItemSelected(menu.findItem(R.id.repeat_mode_all));
		// A freshly built menu must show the new repeat mode, so the check comes from the screen's
		// state and not from the old menu.
		assertTrue(menu(activity).findItem(R.id.repeat_mode_all).isChecked());
	}

	@Test
	public void theNavigationListSelectsThisScreenAndOpensAnother() {
		Audio35519 activity = host.start();
		assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(1, activity.getSupportActionBar().getNavigationItemCount());
		// Were this screen the second entry, choosing the first opens the class it names.
		new ActionBarNavigationCallback(activity, 1, activity.getSupportActionBar()).onNavigationItemSelected(0, 0);
		assertEquals(Audio35519.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// With this screen at index 0, choosing index 0 must start nothing.
		new ActionBarNavigationCallback(activity, 0, activity.getSupportActionBar()).onNavigationItemSelected(0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rotationKeepsTheListPosition() throws Exception {
		// Forty extra rows make the list long enough to scroll to row 25.
		AudioItem[] more = new AudioItem[40];
		for (int i = 0; i < more.length; i++) {
			more[i] = new AudioItem("more" + i + ".wav", "More " + i, "", AudioItem.Type.ASSET);
		}
		host.savePlaylist(more);
		Audio35519 activity = host.start();
		activity.getListView().setSelection(25);
		// Idles the looper so the selection takes effect before the activity is recreated.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		host.controller.recreate();
		host.settle();
		// The recreated activity is a new object, so it is read from the controller again.
		assertEquals(25, host.controller.get().getListView().getFirstVisiblePosition());
	}
}
