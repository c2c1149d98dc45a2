/*
 * Runs an Android service that keeps a cache of downloaded audio entries, keyed by URI string, and
 * answers every AudioCache call by forwarding it to the map in `cache`. Downloading, saving and
 * loading are each handed to a helper service (FileDownloader, AudioCacheSaver, AudioCacheLoader)
 * by intent. Their results come back as broadcasts to the three nested receivers registered in
 * onCreate, which update entry states and re-send app-level AudioCache broadcasts. Switching cache
 * files runs in order: the current file is saved first, and the pending file is loaded only after
 * the saver reports back. The savingFile and loadingFile markers make repeat requests for a file
 * already in flight a no-op, and the receivers ignore results for any other file.
 */
package com.tordarex.ringtones.sounds;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Each AudioCache method either returns a neutral default ("" , false, NONE, an empty item) or
 * does nothing while `cache` is null, which is the case after onDestroy.
 */
public class AudioCacheService extends Service implements AudioCache {
	
	private final Handler handler = new Handler();
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	/**
	 * Name of the cache file being loaded, or "" when idle; loadCache skips a request equal to it,
	 * and the loader receiver acts only on results whose FILENAME matches it.
	 */
	String loadingFile;
	boolean loading;
	/**
	 * Name of the cache file being saved, or "" when idle; saveCache skips a request equal to it,
	 * and the saver receiver acts only on results that match it.
	 */
	String savingFile;
	boolean saving;
	/**
	 * File the current map came from; it is set only when a LOADED result arrives, and while it is
	 * empty selectCacheFile loads straight away without saving first.
	 */
	String cacheFileName = "";
	/**
	 * File to load once the running save finishes, or "" when no switch is waiting.
	 */
	String pendingFile = "";
	/**
	 * Starts as a fresh map, is replaced by the map carried in a LOADED broadcast, and is set to
	 * null in onDestroy.
	 */
	AudioCache cache = new AudioCacheMap();
	/**
	 * Single listener slot; each addListener call replaces the previous one.
	 */
	CacheStateListener listener;

	public AudioCacheService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets its own binder wrapping this same service instance.
		return new AudioCacheBinder(this);
	}

	@Override
	public void onCreate() {
		//replace a missing or shared empty cache with a new one
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		//forward cache state changes
		cache.addListener(new CacheStateForwarder(this));
		//set listeners
		if (downloaderReceiver == null) {

			// A receiver is built and registered only when its field is null, and onDestroy nulls
			// each field after unregistering, so registrations stay paired with unregistrations.
			IntentFilter downloaderFilter = new IntentFilter("com.tordarex.ringtones.sounds.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.tordarex.ringtones.sounds.FileDownloader.broadcast.DOWNLOADING");
			downloaderFilter.addAction("com.tordarex.ringtones.sounds.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.tordarex.ringtones.sounds.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, downloaderFilter);
			}
		}

		if (saverReceiver == null) {

			IntentFilter saverFilter = new IntentFilter("com.tordarex.ringtones.sounds.AudioCacheSaver.broadcast.SAVED");
			saverFilter.addAction("com.tordarex.ringtones.sounds.AudioCacheSaver.broadcast.CANCELLED");
			saverFilter.addAction("com.tordarex.ringtones.sounds.AudioCacheSaver.broadcast.ERROR");
			saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, saverFilter);
				// Registration also resets the save markers, so the first saveCache of any file
				// name is never skipped as a duplicate.
				saving = false;
				savingFile = "";
			}
		}

		if (loaderReceiver == null) {

			IntentFilter loaderFilter = new IntentFilter("com.tordarex.ringtones.sounds.AudioCacheLoader.broadcast.LOADED");
			loaderFilter.addAction("com.tordarex.ringtones.sounds.AudioCacheLoader.broadcast.CANCELLED");
			loaderFilter.addAction("com.tordarex.ringtones.sounds.AudioCacheLoader.broadcast.ERROR");
			loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, loaderFilter);
				loading = false;
				loadingFile = "";
			}
		}
	}

	/**
	 * On API 33 and later the registration must state whether the receiver is exported;
	 * RECEIVER_NOT_EXPORTED stops other apps from delivering these actions to it.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		// After the receivers are unregistered, no result from the helper services reaches this
		// instance, including the result of the final save started below.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}

		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		//save cache whenever possible (not when saving)
		saveCache(cacheFileName);
		if (cache != null) {
			cache.addListener(null);
		}
		// From here on, every delegating method returns its default, and downloadFile and
		// deleteItem return false.
		cache = null;
	}

	//insures old cache is saved and selects different cache file
	public final void selectCacheFile(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			if (cacheFileName == null || cacheFileName.length() == 0) {
				loadCache(fileName);
			} else if (!fileName.equals(cacheFileName)) {
				//save cache first, load new cache in broadcast for SAVED
				pendingFile = fileName;
				saveCache(cacheFileName);
			} else {
				//selected cache already set
				pendingFile = "";
			}
		}
	}

	/**
	 * Returns true either when the entry is already present with its file on disk, which is
	 * reported through an ALREADY_IN_CACHE broadcast, or when a download was started. Returns
	 * false when the cache is null, the key is empty, or storage is not writable. Passing
	 * overwrite as true skips the on-disk check and always downloads.
	 */
	public final boolean downloadFile(String key, boolean overwrite, boolean autoplay) {

		if (cache != null && key != null && key.length() > 0) {
				//check avoids duplicate downloads unless file is deleted
				if (!overwrite && cache.isCached(key)) {
						String path = cache.getPath(key);
						// If the entry is marked cached but its file is gone, control falls
						// through and the entry is downloaded again.
						if (new File(path).exists()) {
							cache.setState(key, CacheStatus.READY);
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.tordarex.ringtones.sounds.AudioCache.broadcast.ALREADY_IN_CACHE");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.tordarex.ringtones.sounds.extra.FROM_URI", key);
							broadcastIntent.putExtra("com.tordarex.ringtones.sounds.extra.TO_PATH", path);
							broadcastIntent.putExtra("com.tordarex.ringtones.sounds.extra.AUTOPLAY", autoplay);
							sendBroadcast(broadcastIntent);
							return true;
						}
			}


			if (StorageState.isWritable()) {
					//start new download - any file flags in item are already wrong
					cache.setState(key, CacheStatus.QUEUED);
					// The directory named by the cache is created before the download, so the
					// target path has a parent folder.
					File myDir = new File(cache.getName());
					myDir.mkdirs();
					// The local path is derived from the key by the map, stored on the entry, and
					// then read back for TO_PATH.
					String newFilePath = cache.getKey(key);
					cache.setPath(key, newFilePath);
					//start downloading queue
					Intent intent = new Intent(this, FileDownloader.class);
					intent.putExtra("com.tordarex.ringtones.sounds.extra.FROM_URI", key);
					intent.putExtra("com.tordarex.ringtones.sounds.extra.TO_PATH", cache.getPath(key));
					intent.putExtra("com.tordarex.ringtones.sounds.extra.ACCEPT_HEADER", "audio/*");
					intent.putExtra("com.tordarex.ringtones.sounds.extra.AUTOPLAY", autoplay);
					intent.putExtra("com.tordarex.ringtones.sounds.extra.OVERWRITE", false);
					ArrayList<String> mimes = new ArrayList<String>();
					mimes.add("text/html");
					intent.putStringArrayListExtra("com.tordarex.ringtones.sounds.extra.UNACCEPTABLE_MIME_TYPES", mimes);
					// From here FileDownloader does the work, and its progress returns through
					// FileDownloaderReceiver as DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
					startService(intent);
					return true;
			}
		}
		return false;
	}

	/**
	 * Skipped when the name is empty, the cache is null, or a save of the same file is already in
	 * flight. The cast below requires the cache to be an AudioCacheMap, otherwise a
	 * ClassCastException is thrown. The result comes back to AudioCacheSaverReceiver.
	 */
	private void saveCache(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			if (cache != null && !fileName.equals(savingFile)) {
				Intent serviceIntent = new Intent(this, AudioCacheSaver.class);
				//put cache reference
				serviceIntent.putExtra("com.tordarex.ringtones.sounds.extra.AUDIO_CACHE", (AudioCacheMap)cache);
				//put file name
				serviceIntent.putExtra("com.tordarex.ringtones.sounds.extra.FILENAME", fileName);
				//set flag
				saving = true;
				// The marker stays set until the saver receiver gets SAVED, CANCELLED or ERROR for
				// this name, so requests for the same file until then are dropped.
				savingFile = fileName;
				//start service
				startService(serviceIntent);
			}
		}
	}
	
	/**
	 * The loaded map replaces `cache` only when LOADED arrives, so callers keep seeing the old
	 * cache until then; the result comes back to AudioCacheLoaderReceiver.
	 */
	final void loadCache(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			if (cache != null && !fileName.equals(loadingFile)) {
				Intent serviceIntent = new Intent(this, AudioCacheLoader.class);
				//put file name
				serviceIntent.putExtra("com.tordarex.ringtones.sounds.extra.FILENAME", fileName);
				//set flags
				loading = true;
				loadingFile = fileName;
				//start service
				startService(serviceIntent);
				//clear pending cache if cache has been chosen
				if (fileName.equals(pendingFile)) {
					pendingFile = "";
				}
			}
		}
	}

	/**
	 * Dispatches on the intent action. START and SET_ITEM only make sure the service is running.
	 * SAVE_CACHE and LOAD_CACHE fall back to the default file name when FILENAME is missing or
	 * empty.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action.equals("com.tordarex.ringtones.sounds.AudioCache.action.START")) {
			//nothing to do
		} else if (action.equals("com.tordarex.ringtones.sounds.AudioCache.action.SAVE_CACHE")) {
			String fileName = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) {
				fileName = "com.tordarex.ringtones.sounds_cache.dat";
			}
			saveCache(fileName);
		} else if (action.equals("com.tordarex.ringtones.sounds.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) {
				fileName = "com.tordarex.ringtones.sounds_cache.dat";
			}
			loadCache(fileName);
		} else if (action.equals("com.tordarex.ringtones.sounds.AudioCache.action.SET_ITEM")) {
			//nothing to do
		} else if (action.equals("com.tordarex.ringtones.sounds.AudioCache.action.DOWNLOAD")) {
			String key = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.tordarex.ringtones.sounds.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.tordarex.ringtones.sounds.extra.AUTOPLAY", false);
			downloadFile(key, overwrite, autoplay);
		} else if (action.equals("com.tordarex.ringtones.sounds.AudioCache.action.DELETE")) {
			String fromUri = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FROM_URI");
			deleteItem(fromUri);
		}
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// new start intents are pending.
		return START_NOT_STICKY;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind when a client binds again after all
		// clients had unbound.
		return true;
	}

	@Override
	public final void addListener(CacheStateListener listener) {
		this.listener = listener;
	}

	@Override
	public final String getName() {
		// The getters below return an empty value instead of failing when the cache has been
		// dropped, and the setters below then do nothing.
		return cache != null ? cache.getName() : "";
	}

	@Override
	public final CacheItem getItem(String key) {
		return cache != null ? cache.getItem(key) : CacheItem.empty();
	}

	@Override
	public final boolean contains(String key) {
		return cache != null ? cache.contains(key) : false;
	}

	@Override
	public final boolean isCached(String key) {
		return cache != null ? cache.isCached(key) : false;
	}

	@Override
	public final CacheStatus getState(String key) {
		return cache != null ? cache.getState(key) : CacheStatus.NONE;
	}

	@Override
	public final String getPath(String key) {
		return cache != null ? cache.getPath(key) : "";
	}

	@Override
	public final String getKey(String key) {
		return cache != null ? cache.getKey(key) : "";
	}

	@Override
	public final String getTitle(String key) {
		return cache != null ? cache.getTitle(key) : "";
	}

	@Override
	public final void setFlag(String key, boolean flag) {
		if (cache != null) cache.setFlag(key, flag);
	}

	@Override
	public final void setProgress(String key, int value) {
		if (cache != null) cache.setProgress(key, value);
	}

	@Override
	public final void setPath(String key, String value) {
		if (cache != null) cache.setPath(key, value);
	}

	@Override
	public final void setState(String key, CacheStatus value) {
		if (cache != null) cache.setState(key, value);
	}

	@Override
	public final void setProgressState(String key, int progress, CacheStatus state) {
		if (cache !=  null) cache.setProgressState(key, progress, state);
	}

	/**
	 * Each send method turns an internal event into an app-wide AudioCache broadcast; entry events
	 * carry FROM_URI and TO_PATH, while cache-file events carry FILENAME.
	 */
	final void sendDeletedBroadcast(String fileName, String path) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.tordarex.ringtones.sounds.AudioCache.broadcast.DELETED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.tordarex.ringtones.sounds.extra.FROM_URI", fileName);
		broadcastIntent.putExtra("com.tordarex.ringtones.sounds.extra.TO_PATH", path);
		sendBroadcast(broadcastIntent);
	}

	final void sendDownloadingBroadcast(String item, String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.tordarex.ringtones.sounds.AudioCache.broadcast.DOWNLOADING");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.tordarex.ringtones.sounds.extra.FROM_URI", item);
		broadcastIntent.putExtra("com.tordarex.ringtones.sounds.extra.TO_PATH", fileName);
		sendBroadcast(broadcastIntent);
	}

	final void sendDownloadedBroadcast(String item, String fileName, boolean autoplay) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.tordarex.ringtones.sounds.AudioCache.broadcast.DOWNLOADED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.tordarex.ringtones.sounds.extra.FROM_URI", item);
		broadcastIntent.putExtra("com.tordarex.ringtones.sounds.extra.TO_PATH", fileName);
		broadcastIntent.putExtra("com.tordarex.ringtones.sounds.extra.AUTOPLAY", autoplay);
		sendBroadcast(broadcastIntent);
	}

	/**
	 * This method and the two that follow share the ERROR action and differ only in extras (a
	 * message with FILE, FILE alone, or an empty FILE), so a listener cannot count on
	 * ERROR_MESSAGE being present.
	 */
	final void sendErrorMessageBroadcast(String item, String errorMessage) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.tordarex.ringtones.sounds.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.tordarex.ringtones.sounds.extra.ERROR_MESSAGE", errorMessage);
		broadcastIntent.putExtra("com.tordarex.ringtones.sounds.extra.FILE", item);
		sendBroadcast(broadcastIntent);
	}

	final void sendStatusChangeBroadcast(String item, CacheStatus status) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.tordarex.ringtones.sounds.AudioCache.broadcast.STATUS_CHANGE");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status travels as the enum constant's name, so a listener can map it back with
		// CacheStatus.valueOf.
		broadcastIntent.putExtra("com.tordarex.ringtones.sounds.extra.STATUS", status.name());
		broadcastIntent.putExtra("com.tordarex.ringtones.sounds.extra.FILE", item);
		sendBroadcast(broadcastIntent);
	}

	final void sendErrorFileBroadcast(String item) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.tordarex.ringtones.sounds.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.tordarex.ringtones.sounds.extra.FILE", item);
		sendBroadcast(broadcastIntent);
	}

	final void sendErrorBroadcast() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.tordarex.ringtones.sounds.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.tordarex.ringtones.sounds.extra.FILE", "");
		sendBroadcast(broadcastIntent);
	}

	final void sendSavedBroadcast(String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.tordarex.ringtones.sounds.AudioCache.broadcast.SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.tordarex.ringtones.sounds.extra.FILENAME", fileName);
		sendBroadcast(broadcastIntent);
	}
	
	final void sendCancelledBroadcast(String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.tordarex.ringtones.sounds.AudioCache.broadcast.CANCELLED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.tordarex.ringtones.sounds.extra.FILENAME", fileName);
		sendBroadcast(broadcastIntent);
	}

	final void sendLoadedBroadcast(String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.tordarex.ringtones.sounds.AudioCache.broadcast.LOADED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.tordarex.ringtones.sounds.extra.FILENAME", fileName);
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Returns true when storage is writable and the entry is marked cached, whether or not its
	 * file still exists. An existing file is deleted in the background by FileDeleteTask, and
	 * DeleteCallback finishes the job. A missing file makes the entry uncached and READY at once.
	 * An entry with an empty path returns true but is left unchanged.
	 */
	public final boolean deleteItem(String fromUri) {
		boolean result = false;
		if (cache != null && fromUri != null && fromUri.length() > 0) {
			if (StorageState.isWritable()) {
				//delete the local file and mark the item as not cached
				if (cache.isCached(fromUri)){
					String path = cache.getPath(fromUri);
					if (path != null && path.length() > 0) {
						if (new File(path).exists()) {
							new FileDeleteTask(new DeleteCallback(this, fromUri, path)).execute(path);
						} else {
							cache.setFlag(fromUri, false);
							cache.setState(fromUri, CacheStatus.READY);
						}
					}
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Copies the cached file of a URI to the public music folder.
	 */
	public final boolean exportFile(String fromUri) {
		// Goes through the delegating getters, so with a null cache the path is "" and isCached is
		// false, and the method returns false without touching the file system.
		String path = getPath(fromUri);
		if (isCached(fromUri) && StorageState.isWritable() && new File(path).exists()) {
			// The copy keeps the cached file's name, and opening a FileOutputStream on an existing
			// file of that name truncates it.
			File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
			folder.mkdirs();
			try {
				SetRingtoneService.copy(new FileInputStream(path),
						new FileOutputStream(new File(folder, new File(path).getName())));
				return true;
			} catch (IOException e) {
				// An IOException, including a FileNotFoundException when a stream cannot be
				// opened, is reported through an ERROR broadcast, and the method returns false.
				sendErrorMessageBroadcast(fromUri, "Unable to export file: '" + path + "'");
			}
		}
		return false;
	}

	/**
	 * Keeps the playback position of a URI's entry.
	 */
	public final void savePosition(String fromUri, int position) {
		// The position is kept in the entry's progress value, so a later setProgress on the same
		// key overwrites it.
		setProgress(fromUri, position);
	}

	/**
	 * Only an entry in DOWNLOADING state gets a cancel request sent to FileDownloader. The entry
	 * moves to CANCELLED only when the downloader's CANCELLED broadcast arrives, not here.
	 */
	public final void cancelDownload(String fromUri) {
		if (cache != null && fromUri != null && fromUri.length() > 0) {
			CacheStatus state = cache.getState(fromUri);
			//only cancel files that are in progress so I don't send unnecesary intents
			if (state != CacheStatus.QUEUED) {
				if (state == CacheStatus.DOWNLOADING) {
					Intent intent = new Intent("com.tordarex.ringtones.sounds.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
					intent.putExtra("com.tordarex.ringtones.sounds.extra.FROM_URI", fromUri);
					startService(intent);
				}
			}
		}
	}

	/**
	 * Each of the three outcomes clears the save markers and then starts the pending load, so a
	 * file switch still goes ahead when the save failed or was cancelled. Results for a name other
	 * than savingFile, such as a stale earlier save, are ignored.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheSaverReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.tordarex.ringtones.sounds.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String fileName = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FILENAME");
				if (fileName != null && fileName.equals(service.savingFile)) {
					// The app-level SAVED broadcast goes out before the markers are reset.
					service.sendSavedBroadcast(fileName);
					//reset flags
					service.saving = false;
					service.savingFile = "";
					//start loading pending file
					if (service.pendingFile != null && service.pendingFile.length() > 0) {
						service.loadCache(service.pendingFile);
						// pendingFile is cleared even when loadCache skipped the request because
						// that file was already loading.
						service.pendingFile = "";
					}
				}
			} else if ("com.tordarex.ringtones.sounds.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FILENAME");
				if (fileName != null && fileName.equals(service.savingFile)) {
					service.sendCancelledBroadcast(fileName);
					//reset flags
					service.saving = false;
					service.savingFile = "";
					//start loading pending file
					if (service.pendingFile != null && service.pendingFile.length() > 0) {
						service.loadCache(service.pendingFile);
						service.pendingFile = "";
					}
				}
			} else if ("com.tordarex.ringtones.sounds.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FILENAME");
				if (fileName != null && fileName.equals(service.savingFile)) {
					service.sendErrorBroadcast();
					//reset flags
					service.saving = false;
					service.savingFile = "";
					//start loading pending file
					if (service.pendingFile != null && service.pendingFile.length() > 0) {
						service.loadCache(service.pendingFile);
						service.pendingFile = "";
					}
				}
			}
		}
	}

	/**
	 * Only LOADED replaces the map and sets cacheFileName; CANCELLED and ERROR leave the old cache
	 * and cacheFileName unchanged and only report and clear the load markers.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheLoaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.tordarex.ringtones.sounds.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FILENAME");
				if (fileName != null && fileName.equals(service.loadingFile)) {
					service.cacheFileName = fileName;
					// The new map is taken from the broadcast extra as a whole, replacing the old
					// map together with the forwarder onCreate attached to it; the next listener
					// is attached to the new map below.
					service.cache = intent.getParcelableExtra("com.tordarex.ringtones.sounds.extra.AUDIO_CACHE");
					//clear pending cache if this cache is the one it's waiting for
					if (fileName.equals(service.pendingFile)) {
						service.pendingFile = "";
					}
					//event forwarders will start...
					service.cache.addListener(new CacheLoaderStateForwarder(this));
					// The LOADED broadcast goes out after the new map and its listener are in
					// place, so a listener reacting to it reads the new cache.
					service.sendLoadedBroadcast(fileName);
					//reset flags
					service.loading = false;
					service.loadingFile = "";
				}
			} else if ("com.tordarex.ringtones.sounds.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FILENAME");
				if (fileName != null && fileName.equals(service.loadingFile)) {
					service.sendCancelledBroadcast(fileName);
					service.loading = false;
					service.loadingFile = "";
				}
			} else if ("com.tordarex.ringtones.sounds.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FILENAME");
				if (fileName != null && fileName.equals(service.loadingFile)) {
					service.sendErrorBroadcast();
					service.loading = false;
					service.loadingFile = "";
				}
			}
		}
	}

	public static class FileDownloaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public FileDownloaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every branch acts only if the key is still in the cache, so results for entries
			// removed during a download are dropped without a state change or broadcast.
			String action = intent.getAction();
			//always check if library item exists in case it has been removed meanwhile
			if ("com.tordarex.ringtones.sounds.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String key = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FROM_URI");
				if (key != null && key.length() > 0) {
					if (service.cache.contains(key)){
						String fileName = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.TO_PATH");
						service.cache.setState(key, CacheStatus.DOWNLOADING);
						service.sendDownloadingBroadcast(key, fileName);
					}
				}
			}

			if ("com.tordarex.ringtones.sounds.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String key = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FROM_URI");
				if (key != null && key.length() > 0) {
					if (service.cache.contains(key)){
						String fileName = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.TO_PATH");
						//use flag to check if local item represent remote item
						service.cache.setFlag(key, true);
						service.cache.setState(key, CacheStatus.DOWNLOADED);
						boolean autoplay = intent.getBooleanExtra("com.tordarex.ringtones.sounds.extra.AUTOPLAY", false);
						service.sendDownloadedBroadcast(key, fileName, autoplay);
					}
				}
			} else if ("com.tordarex.ringtones.sounds.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String key = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FROM_URI");
				if (key != null && key.length() > 0) {
					if (service.cache.contains(key)){
						// A cancelled download only changes the entry's state; no app-level
						// broadcast is sent.
						service.cache.setState(key, CacheStatus.CANCELLED);
					}
				}
			} else if ("com.tordarex.ringtones.sounds.FileDownloader.broadcast.ERROR".equals(action)) {
				String key = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FROM_URI");
				if (key != null && key.length() > 0) {
					if (service.cache.contains(key)){
						service.cache.setState(key, CacheStatus.ERROR);
						String errorMessage = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							service.sendErrorFileBroadcast(errorMessage);
						} else {
							// Without an error message, the generic ERROR broadcast with an empty
							// FILE extra is sent.
							service.sendErrorBroadcast();
						}
					}
				}
			}
		}
	}
}
