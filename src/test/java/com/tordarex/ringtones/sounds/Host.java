package com.tordarex.ringtones.sounds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the system's part for the app under Robolectric: it starts the launcher activity, binds
 * the services the screen binds, runs the services it starts and delivers the broadcasts.
 */
final class Host {
	final Application app = RuntimeEnvironment.getApplication();
	final AudioService audioService = Robolectric.buildService(AudioService.class).create().get();
	AudioCacheService cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
	ActivityController<Audio35519> controller;
	/** The intents of the services started so far, in order. */
	final List<Intent> started = new ArrayList<Intent>();
	/** The IntentServices that run, each handling its starts on its own thread. */
	private final Map<String, IntentService> intentServices = new HashMap<String, IntentService>();

	Host() {
		// Every data source prepares at once and plays for two seconds.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Background tasks run at once, their results wait for the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		bind(new Intent("com.tordarex.ringtones.sounds.audio.action.START", null, app, AudioService.class), audioService);
		bind(new Intent(audioService.getPlayAction(), null, app, AudioService.class), audioService);
		bind(new Intent(app, AudioCacheService.class), cacheService);
	}

	/** The service a bind with the intent reaches. */
	void bind(Intent intent, Service service) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
				service.onBind(intent));
	}

	/**
	 * Saves a playlist file of the bundled tracks and the given ones, as the manager saves it, so
	 * that the next start loads it.
	 */
	void savePlaylist(AudioItem... extra) throws Exception {
		android.content.res.Resources res = app.getResources();
		Playlist playlist = new PlaylistBuilder("Audio35519/playlist_314411_286128_35519", Audio35519.class.getName())
				.addTracks(res.getStringArray(R.array.Audio35519_track_files),
						res.getStringArray(R.array.Audio35519_track_titles),
						res.getStringArray(R.array.Audio35519_track_descriptions),
						res.getStringArray(R.array.Audio35519_track_types)).build();
		playlist.items.addAll(java.util.Arrays.asList(extra));
		java.io.DataOutputStream out = new java.io.DataOutputStream(app.openFileOutput("Audio35519_playlist.json", 0));
		new PlaylistSerializer(playlist).save(out);
		out.close();
	}

	/** Opens the screen from the manifest's launcher intent and lets it settle. */
	Audio35519 start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(Audio35519.class, launch).setup();
		settle();
		return controller.get();
	}

	/** Runs the started services and delivers broadcasts until nothing is left to do. */
	void settle() {
		awaitIntentServices();
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			run(intent);
			awaitIntentServices();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Waits until the IntentServices have handled their starts and destroys them, as the system
	 * does then.
	 */
	void awaitIntentServices() {
		for (IntentService service : intentServices.values()) {
			shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
			service.onDestroy();
		}
		intentServices.clear();
	}

	/**
	 * Runs one start intent in the service it names, as the system would. Robolectric lists the
	 * screen's binds with its starts: a bind of the cache service has no action, one of the audio
	 * service has START, and neither starts anything.
	 */
	void run(Intent intent) {
		String name = intent.getComponent().getClassName();
		if ((intent.getAction() == null) && name.equals(AudioCacheService.class.getName())
				|| "com.tordarex.ringtones.sounds.audio.action.START".equals(intent.getAction())) {
			return;
		}
		started.add(intent);
		if (name.equals(AudioService.class.getName())) {
			audioService.onStartCommand(intent, 0, 1);
		} else if (name.equals(AudioCacheService.class.getName())) {
			cacheService.onStartCommand(intent, 0, 1);
		} else {
			IntentService service = intentServices.get(name);
			if (service == null) {
				try {
					service = (IntentService) Robolectric.buildService(Class.forName(name).asSubclass(Service.class))
							.create().get();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				intentServices.put(name, service);
			}
			service.onStartCommand(intent, 0, 1);
		}
	}

	/** The titles the list shows, in order. */
	static List<String> titles(Audio35519 activity) {
		ListView list = activity.getListView();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title);
			titles.add(title.getText().toString());
		}
		return titles;
	}
}
