/*
 * Checks a first start with no saved file: the three bundled tracks appear in order, the manager's
 * status ends as SAVED, and the playlist JSON file is written.
 */
package com.tordarex.ringtones.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartExpandsTheBundledTracksAndSavesThem() {
		Host host = new Host();
		Audio35519 activity = host.start();
		assertEquals(Arrays.asList("Chime", "Bell", "Beep"), Host.titles(activity));
		assertEquals(PlaylistStatus.SAVED, Audio35519_PlaylistManager.getStatus(activity));
		assertTrue(new File(activity.getFilesDir(), "Audio35519_playlist.json").exists());
	}
}
