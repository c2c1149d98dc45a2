/*
 * Runs playlist work off the main thread: loading a saved playlist file, expanding a playlist from
 * string-array resources, and saving one to private app storage. Each outcome is sent as a
 * broadcast. Each step records a PlaylistStatus both in a field and in a SharedPreferences file,
 * so the static helpers can read progress from any component. LOAD, EXPAND and SAVE intents run
 * one at a time on the worker thread. CANCEL is caught on the main thread in onStartCommand, where
 * it raises flags that the running builder or serializer can see.
 */
package com.tordarex.ringtones.sounds;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio35519_PlaylistManager extends IntentService
{
	/**
	 * Mirrors the last value passed to setStatus; broadcastError and broadcastNotLoaded put its
	 * name in their extras, so setStatus must be called before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
	 * cancel them from the main thread.
	 */
	private volatile PlaylistBuilder builder;
	private volatile PlaylistSerializer serializer;
	
	/**
	 * Set only from onStartCommand on CANCEL; nothing here clears it, so it holds for the rest of
	 * this service instance.
	 */
	private volatile boolean cancelled;

	public Audio35519_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super(Audio35519_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Returns UNKNOWN when the preferences have no STATUS entry. The preferences file name must
	 * match the one used in setStatus, or callers will read a different store.
	 */
	static PlaylistStatus getStatus(final ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null)
		{
			if (prefs.contains("STATUS"))
			{
				String name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(name);
			}
		}

		return status;
	}

	static boolean isExpanding(final ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);

		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);

		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);

		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Intents queued by IntentService arrive here one after another, so a LOAD, EXPAND or SAVE
	 * never overlaps another.
	 */
	@Override
	protected void onHandleIntent(final Intent intent)
	{
		// Gets called on a background thread.
		
		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.FILENAME");
				// With no extra, the maximum age is 24 hours (24 × 60 × 60 × 1000 ms).
				final long maxAgeMillisecs = intent.getLongExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				Playlist playlist = null;

				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);

					broadcastError(filename, null);
				}
				else
				{
					// Sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself, and returns null for
					// every outcome except FRESH.
					playlist = loadSavedPlaylist(filename, maxAgeMillisecs);

					// The serializer was just replaced by loadSavedPlaylist. The builder can still
					// be the one left over from an earlier EXPAND in this instance.
					if (cancelled == false &&
							(serializer == null || serializer.isCancelled() == false) &&
							(builder == null || builder.isCancelled() == false))
					{
						if (playlist != null)
						{
							broadcastLoaded(playlist, filename);
						}
						else
						{
							// Covers the stale, missing and unreadable cases; the receiver tells
							// them apart by the STATUS extra.
							broadcastNotLoaded(filename);
						}
					}
					else
					{
						// Replaces whatever status loadSavedPlaylist recorded.
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						broadcastError(filename, null);
					}
				}
			}
			else if ("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist intentPlaylist = intent.getParcelableExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.PLAYLIST");

				String playlistId = null;

				if (intentPlaylist != null)
				{
					playlistId = intentPlaylist.getId();
					final int filesResId = intent.getIntExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int typesResId = intent.getIntExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String outputFilename = intent.getStringExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.FILENAME");
					// A missing filename extra is null, not "", so it passes this test.
					// savePlaylist() then rejects it with ERROR_SAVING.
					final boolean saveAfterExpanding = ! "".equals(outputFilename) && intent.getBooleanExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					Playlist expandedPlaylist = null;

					// A CANCEL handled before this point skips the build entirely.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, intentPlaylist.getId());

						// Reported once: the result checks below are for a build that ran.
						return;
					}
					else if (intentPlaylist != null)
					{
						Resources resources = getResources();

						if (resources != null)
						{
							// Kept in the field, not a local, so a CANCEL or onDestroy arriving
							// during build() can call cancel() on it.
							builder = new PlaylistBuilder(intentPlaylist.getId(), intentPlaylist.getActivityClassName());

							if (builder != null)
							{
								String[] filenames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] types = resources.getStringArray(typesResId);

								// The four arrays are passed together to addTracks.
								expandedPlaylist = builder.setName(intentPlaylist.getName()).setRepeatMode(intentPlaylist.getRepeatMode()).setPlaylistMode(intentPlaylist.getPlaylistMode()).setStartIndex(intentPlaylist.getStartIndex()).addTracks(filenames, titles, descriptions, types).build();
							}
						}
					}

					// Checked before the result, so a build that was cancelled reports
					// CANCELLED_EXPANDING even if build() returned a playlist.
					if (builder != null && builder.isCancelled() == true)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						// EXPANDED is broadcast before any save. savePlaylist then moves the
						// status on to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);

						broadcastExpanded(expandedPlaylist);

						if (saveAfterExpanding)
						{
							savePlaylist(expandedPlaylist, outputFilename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, playlistId);
					}
				}
				else
				{
					// Reached only when the PLAYLIST extra is absent, so playlistId is still null
					// and the error carries only the status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, playlistId);
				}
			}
			else if ("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				Playlist playlist = intent.getParcelableExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.PLAYLIST");
				String filename = intent.getStringExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, filename);
			}
			else if ("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.action.CANCEL".equals(action))
			{
				// handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		// Gets called on the main thread.
		
		if (intent != null)
		{
			final String action = intent.getAction();

			// Handled here because work queued to onHandleIntent would wait behind the task it is
			// meant to stop.
			if ("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.action.CANCEL".equals(action))
			{
				// global flag to stop loading/expanding:

				cancelled = true;
				
				if (serializer != null)
				{
					serializer.state = TaskState.CANCELLED;
				}
				
				if (builder != null)
				{
					builder.cancel();
				}

				// Asks the service to stop, which leads to onDestroy cancelling any task still
				// pending or running.
				stopSelf();
			}
		}

		// The CANCEL intent is still queued here, but it reaches onHandleIntent as a no-op.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish; only load work still pending or running is
		// cancelled.
		if (status != PlaylistStatus.SAVING && serializer != null
				&& (serializer.state == TaskState.PENDING || serializer.state == TaskState.RUNNING))
		{
			serializer.state = TaskState.CANCELLED;
		}

		if ((builder != null) && (builder.isPending() || builder.isRunning()))
		{
			builder.cancel();
		}

		super.onDestroy();
	}

	private Playlist loadSavedPlaylist(final String inputFilename, final long maxAgeMillisecs)
	{
		Playlist loadedPlaylist = null;

		serializer = new PlaylistSerializer();

		if (serializer != null)
		{
			try
			{
				// Taken before the read, so the time spent loading does not count toward the
				// file's age.
				long nowTimestamp = System.currentTimeMillis();

				serializer.load(this, inputFilename);

				// If the serializer was cancelled or ended in ERROR, no status is set here and
				// null is returned. A cancel then becomes CANCELLED_LOADING in onHandleIntent,
				// while an error is reported as not loaded with status still LOADING.
				if (serializer.isCancelled() == false &&
						(serializer.state != TaskState.ERROR))
				{
					// For example, saved at 1000 and read at 5000 gives an age of 4000 ms, which
					// is FRESH under the one-day default. A negative age, meaning a timestamp
					// later than now, is STALE whenever the maximum is positive.
					final long ageMillisecs = nowTimestamp - serializer.savedTimestamp;

					// a non-positive max age accepts any saved playlist
					final boolean okToUse = !(maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs));

					if (okToUse)
					{
						// Builds the playlist from the data the serializer has just read.
						loadedPlaylist = new Playlist(this.serializer, this);

						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (final FileNotFoundException e)
			{
				loadedPlaylist = null;

				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + inputFilename);

				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException e)
			{
				loadedPlaylist = null;
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loadedPlaylist;
	}

	/**
	 * Called from SAVE directly, and from EXPAND when saving after expanding was requested.
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);

			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);

			serializer = new PlaylistSerializer(playlist);

			try
			{
				if (serializer != null)
				{
					serializer.state = TaskState.RUNNING;

					DataOutputStream out = null;

					try
					{
						// Writes to the app's private files directory; MODE_PRIVATE replaces any
						// existing file with that name.
						out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));

						serializer.save(out);

						serializer.state = TaskState.DONE;
					}
					catch (final IOException e)
					{
						serializer.state = TaskState.ERROR;

						// Rethrown so the outer catch sets ERROR_SAVING and broadcasts. The
						// finally block below closes the stream first.
						throw e;
					}
					finally
					{
						// close() sits in its own finally, so the stream is closed even when
						// flush() throws. Either failure also goes to the outer catch.
						if (out != null)
						{
							try
							{
								out.flush();
							}
							finally
							{
								out.close();
							}
						}
					}

					// Reached only when opening, writing, flushing and closing all succeeded.
					setStatus(PlaylistStatus.SAVED);

					broadcastSaved(filename);
				}
			}
			catch (final IOException e)
			{
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_SAVING);

				broadcastError(filename, null);
			}
		}
	}

	/**
	 * commit() writes synchronously, so the stored status is in place before the broadcast that
	 * follows it is sent.
	 */
	private void setStatus(final PlaylistStatus playlistStatus)
	{
		status = playlistStatus;

		SharedPreferences prefs = getSharedPreferences("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString("STATUS", playlistStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends an implicit broadcast that carries the expanded playlist and its id.
	 */
	private void broadcastExpanded(final Playlist playlist)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.PLAYLIST", playlist);
			intent.putExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

			sendBroadcast(intent);
		}
	}

	private void broadcastLoaded(final Playlist playlist, final String filename)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.PLAYLIST", playlist);
			intent.putExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.FILENAME", filename);

			sendBroadcast(intent);
		}
	}

	private void broadcastSaved(final String filename)
	{
		if (filename != null)
		{
			Intent intent = new Intent();
			intent.setAction("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.FILENAME", filename);

			sendBroadcast(intent);
		}
	}

	/**
	 * Filename and playlist id are added only when non-null. Callers pass one or the other,
	 * depending on whether a file or an expansion failed.
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.STATUS", status.name());

		if (filename != null)
		{
			intent.putExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null)
		{
			intent.putExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(intent);
	}

	/**
	 * Sent when a load finished without a usable playlist; the STATUS extra gives the reason.
	 */
	private void broadcastNotLoaded(final String filename)
	{
		Intent intent = new Intent();
		intent.setAction("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.STATUS", status.name());

		intent.putExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.FILENAME", filename);

		sendBroadcast(intent);
	}
}
