package com.tordarex.ringtones.sounds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

// This class receives the state changed, now playing text changed, position
// changed, track changed and error broadcasts of the audio service.
public class AudioServiceReceiver extends BroadcastReceiver {

	final Audio35519 activity;
	
	/**
	 * Construct a AudioServiceReceiver and keep a reference to the Activity.
	 * @param activity The Activity.
	 */
	public AudioServiceReceiver(Audio35519 activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Process a broadcast intent.
	 */
	@Override
	public void onReceive(
			Context context,
			Intent intent) {
		// Nothing is handled unless the service plays this activity's playlist. Broadcasts about
		// any other playlist are dropped.
		String action = intent.getAction();

		// If the audio service uses the activity's playlist then process the
		// broadcast intent.
		if (activity.isPlaylistPlaying()) {
			// Handle state changed event.
			if ("com.tordarex.ringtones.sounds.broadcast.STATE_CHANGED".equals(action)) {
				// Get the state from the intent and process it.
				//
				String stateText = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.STATE");
				// valueOf throws on a null or unknown STATE. The sender must send a PlaybackState
				// name.
				PlaybackState state = PlaybackState.valueOf(stateText);
				switch (state) {
				// Handle preparing state.
				case Preparing:
					// Update track title.
					//
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// true shows the pause button while preparing, provided the playlist matches.
					activity.updatePlayPauseButtons(true);

					// Reset time out on the buttons.
					//
					activity.cancelControlsHide();

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTimeText("0:00");
					break;

				// Handle pause state.
				case Paused:
					// Update the controls.
					activity.updatePlayPauseButtons(false);
					
					// Post the hide of the controls if it isn't posted.
					activity.scheduleControlsHide();
					break;

				// Handle play state.
				case Playing:
					// Update playlist display.
					activity.updateSeekBar();

					activity.updatePlayPauseButtons(true);

					// Reset time out on the buttons.
					//
					activity.cancelControlsHide();
					break;

				// Handle stop state.
				case Stopped:
					// Reset the seekbar.
					if (activity.seekBar == null) {
						// Looked up again because onStop clears the field.
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");

					activity.updatePlayPauseButtons(false);

					// Reset time out on the buttons.
					//
					activity.cancelControlsHide();

					// After a stop the title is blanked unless it is already the no_track text.
					if ((activity.statusText != null)
							&& !activity.statusText
									.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				}

				// Update the playlist.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				// The list is redrawn after every state change, including states not named in the
				// switch.
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}

			// Handle position changed event.
			else if ("com.tordarex.ringtones.sounds.broadcast.POSITION_CHANGED".equals(action)) {
				// If the seekbar exists, then get the seek position from the
				// intent and update the seekbar and current time display.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.tordarex.ringtones.sounds.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter
							.formatTime(seekPosition));
				}
			}

			// Handle Now Playing text changed event.
			else if ("com.tordarex.ringtones.sounds.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				// Get Now Playing text.
				//
				String nowPlayingText = intent
						.getStringExtra("com.tordarex.ringtones.sounds.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track. While stopped, new text blanks the title unless it
				// already shows no_track, matching the Stopped handling.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped) &&
						(activity.statusText != null)
						&& !activity.statusText
						.equals(activity.getString(R.string.no_track)))
				{
					nowPlayingText = "";
				}

				// Show it as the title.
				activity.setTrackTitle(nowPlayingText);
			}

			else if ("com.tordarex.ringtones.sounds.broadcast.TRACK_CHANGED".equals(action)) {
			}

			// Handle error event.
			else if ("com.tordarex.ringtones.sounds.broadcast.ERROR".equals(action)) {
				// Get error message.
				String text = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.ERROR_MESSAGE");
				// A null error message leaves the title unchanged.
				if (text != null) {
					activity.setTrackTitle(text);
				}
			}
		}
	}
}
