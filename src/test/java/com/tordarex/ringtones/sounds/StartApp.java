/*
 * Runs the app once under Robolectric and prints what it shows, rather than checking anything. It
 * first copies the kept files from target/start-files into the app's files directory, then starts
 * the activity. It prints the services started, the navigation index and title, the track line and
 * the playlist rows, plus the stream text of the info dialog for each live-stream row. Stopping
 * the activity lets the playlist be saved, and the files directory is then copied back so the next
 * run starts from what this one left.
 */
package com.tordarex.ringtones.sounds;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host, Robolectric, and prints what the screen shows (README: mvn test
 * -Dtest=StartApp). The app's private files are kept in target/start-files between starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host host = new Host();
		File kept = new File("target/start-files");
		// The folder is created first so listFiles returns an array on the first run.
		kept.mkdirs();
		for (File file : kept.listFiles()) {
			Files.copy(file.toPath(), new File(host.app.getFilesDir(), file.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		Audio35519 activity = host.start();
		System.out.println("Services run:");
		for (Intent intent : host.started) {
			System.out.println("  " + intent.getComponent().getShortClassName() + " " + intent.getAction());
		}
		System.out.println("Screen " + activity.getClass().getSimpleName() + ", navigation: "
				+ activity.getSupportActionBar().getSelectedNavigationIndex() + " "
				+ ActionBarHelper.getActivityTitle(activity, activity.activityIndex));
		System.out.println("  track: '" + text(activity, R.id.track_title) + "' "
				+ text(activity, R.id.time_current) + " / " + text(activity, R.id.time_total));
		for (String title : Host.titles(activity)) {
			System.out.println("  row: " + title);
		}
		for (int i = 0; i < activity.playlist.size(); i++) {
			if (activity.playlist.getItem(i).getType().isLiveStream()) {
				// Menu entry 6 opens the track info dialog for the row.
				PlaybackTest.choose(host, activity, 6, i);
				System.out.println("  " + activity.playlist.getItem(i).getTitle() + ": "
						+ ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text)).getText());
			}
		}
		host.controller.pause().stop();
		// Settling lets the save from stop finish before the files are copied out.
		host.settle();
		for (File file : host.app.getFilesDir().listFiles()) {
			Files.copy(file.toPath(), new File(kept, file.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static String text(Audio35519 activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
