package com.tordarex.ringtones.sounds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// This class receives the playlist loaded, playlist not loaded, playlist
// saved, playlist expanded and error broadcasts of the playlist manager.
public class PlaylistManagerReceiver extends BroadcastReceiver {
	
	// The activity this receiver is supporting.
	final Audio35519 activity;
	
	/**
	 * Construct the PlaylistManagerReceiver.
	 * @param activity The activity this receiver supports.
	 */
	public PlaylistManagerReceiver(Audio35519 activity) {
		super();
		
		// Save reference to activity this receiver supports.
		//
		this.activity = activity;
	}
	
	@Override
	public void onReceive(
			Context context,
			Intent intent) {
		// Get action.
		String action = intent.getAction();

		// This flag is computed before activity.playlist is replaced, so it compares against the
		// old playlist. Without a service it is false.
		if ("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// See if the audio service has no playlist or uses the
			// activity's playlist.
			//
			boolean mediaPlayerUsesPlaylist = (activity.audioService == null) ? false : (activity.audioService
					.getPlaylist() == null)
					|| activity.audioService.getPlaylist().isSamePlaylist(
							activity.playlist);

			// Save the repeat and playlist modes.
			RepeatMode repeatMode = activity.getRepeatMode();
			// The modes come from preferences and are applied over whatever the loaded playlist
			// carries.
			PlaylistMode playlistMode = activity.getPlaylistMode();

			// Get the loaded playlist and make sure it's valid.
			Playlist playlist = intent
					.getParcelableExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.PLAYLIST");
			// A null playlist in the broadcast is ignored.
			if (playlist != null) {
				// Set the playlist with the previously retrieved
				// repeat and playlist mode.
				//
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// Synchronize the loaded playlist with the playlist being
				// used by the audio service, so the track being listened to
				// stays the current track.
				//
				activity.synchronizePlaylist(activity.playlist);

				// Call the reset list method.
				//
				activity.updateListAdapter(activity.getListView());

				activity.updateModeIndicators();

				// The loaded playlist is saved straight back under the same file name.
				activity.savePlaylist();

				// The flag is true only with a service present, so audioService is non-null here.
				if (mediaPlayerUsesPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.updateSeekBar();

				if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Paused)) {
					activity.scheduleControlsHide();
				}
			}
		}

		else if ("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Expand the playlist.
			activity.expandPlaylist();
		}

		else if ("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// See if the audio service has no playlist or uses the
			// activity's playlist.
			//
			boolean mediaPlayerUsesPlaylist = (activity.audioService == null) ? false : (activity.audioService
					.getPlaylist() == null)
					|| activity.audioService.getPlaylist().isSamePlaylist(
							activity.playlist);

			// Save the repeat and playlist modes.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			// Get the expanded playlist and make sure it's valid.
			// Null would specify the expansion failed.
			//
			Playlist playlist = intent
					.getParcelableExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.PLAYLIST");
			// A null playlist means the expansion failed. Progress is still hidden below.
			if (playlist != null) {
				// Set the refreshed playlist with the previously
				// retrieved repeat and playlist mode.
				//
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// Synchronize the expanded playlist with the playlist being
				// used by the audio service, so the track being listened to
				// stays the current track.
				//
				activity.synchronizePlaylist(activity.playlist);

				// Call the reset list method.
				//
				activity.updateListAdapter(activity.getListView());

				activity.updateModeIndicators();

				if (mediaPlayerUsesPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}

			// Hide refresh progress indicator.
			//
			activity.hideRefreshProgress();
		}

		else if ("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		}

		else if ("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			// A error intent was received, so determine the status
			// that was reported by the service.
			//
			String stateName = intent
					.getStringExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.STATUS");
			// valueOf throws on an unknown status name. Only ERROR_EXPANDING causes any action.
			if (stateName != null) {
				PlaylistStatus status = PlaylistStatus
						.valueOf(stateName);
				switch (status) {
				case ERROR_EXPANDING:
					// Expansion error, so hide the refresh menu item
					// progress indicator.
					//
					activity.hideRefreshProgress();
					break;
				}
			}
		}
	}
}
