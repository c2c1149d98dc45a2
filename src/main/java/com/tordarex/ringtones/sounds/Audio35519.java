package com.tordarex.ringtones.sounds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

import junit.framework.Assert;

/**
 * List activity for one playlist with player controls. While started it binds to AudioService and
 * registers four receivers; onStop unbinds and unregisters them. Ringtones are set through
 * SetRingtoneService.
 */
public class Audio35519 extends SherlockListActivity implements
		View.OnClickListener {

	private PlaylistManagerReceiver playlistManagerReceiver;
	private CacheRefreshTask pendingTask;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem currentItem;
	BackgroundTask loadingTask;
	private boolean playlistExpandable;
	private boolean retainingInstance;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied in onResume, after onCreate
	 * has set the adapter. It is cleared after use so it is applied only once.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when refresh progress is requested before the options menu exists. onCreateOptionsMenu
	 * applies it once the refresh item is found. It is saved and restored with the instance state.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set only for expandable
	 * playlists, so non-expandable playlists never show a refresh action.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	// The current time shows on the next blink while paused.
	boolean blinkOn;
	boolean cacheServiceConnected;

	// The audio items list.
	private int listOffset;

	/**
	 * The activity's own playlist. It need not be the one the audio service plays;
	 * isPlaylistPlaying compares the two, and most controls act on the service only when they
	 * match.
	 */
	Playlist playlist;
	DeferredTask deferredTask;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;

	// The audio service and its broadcast receiver.
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	boolean serviceBound;
	AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;

	// The activity index.
	int activityIndex = -1;

	// Player
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One toast is created lazily and reused, so quick repeated mode changes update a single toast
	 * instead of making a new one each time.
	 */
	private Toast statusToast = null;
	/**
	 * Binding guards. onStart binds only when neither serviceConnected nor serviceBinding is set.
	 * onStop clears both after unbinding, so each start binds at most once.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;

	// Ringtone options enabled.
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean playlistLoaded = false;

	// A handler.
	private final Handler handler = new Handler();

	// The audio service connection.
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(
			this);

	// The audio cache service connection.
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection(
			this);

	// The controls hider.
	ControlsHider hideController = new ControlsHider(new BlinkRunnable(this));

	// Represents a runnable which updates the seekbar progress and the
	// duration display of the audio service.
	Runnable positionUpdater = new ProgressUpdater(this);

	/**
	 * Build the Now Playing text value.
	 * 
	 * @param item
	 *            The audio item to build Now Playing text value for.
	 * 
	 * @return The Now Playing text value.
	 */
	private String buildNowPlayingText(AudioItem item) {
		// An empty result means there was nothing to describe. Callers replace it with the
		// activity title.
		String ret = "";
		if (item != null) {
			// Get the listening to part.
			String listeningTo = getString(R.string.listening_to);

			// A non-empty title selects the full format. For example, title "T" with no album,
			// artist "A" and year "Y" gives the listening_to text followed by " T (A, Y)".
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				// Append title.
				ret = listeningTo + " " + title;

				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				// Empty strings count as missing, the same as null.
				boolean albumExists = (album != null) && (album.length() > 0);
				boolean artistExists = (artist != null) && (artist.length() > 0);
				boolean yearExists = (year != null) && (year.length() > 0);

				// If album, artist, or year exists.
				if (albumExists || artistExists || yearExists) {
					// Append open parenthesis.
					ret += " (";

					// Present fields are joined with ", " in album, artist, year order. The
					// parentheses are added only when at least one field is present.
					if (albumExists) {
						// Append album.
						ret += album;

						// Append Artist.
						if (artistExists)
							ret += ", " + artist;

						// Append Year.
						if (yearExists)
							ret += ", " + year;
					}

					else if (artistExists) {
						// Append Artist.
						ret += artist;

						// Append Year.
						if (yearExists)
							ret += ", " + year;
					}

					else if (yearExists) {
						// Append Year.
						ret += year;
					}

					// Append closing parenthesis.
					ret += ")";
				}

				// Append the URI if the item asks for it.
				if (item.isRemote()) {
					// For remote items the URI follows the text after a single space.
					if (ret.length() > 0) {
						ret += " ";
					}
					ret += item.getUri();
				}
			}

			else {
				// With no title only the URI is shown, whether or not the item is remote. If the
				// URI is also empty, the result stays empty.
				String uri = item.getUri();
				if ((uri != null) && (uri.length() > 0)) {
					// Show URI.
					ret = listeningTo + " " + item.getUri();
				}
			}
		}

		return ret;
	}

	/**
	 * Sets an audio item as a ringtone, notification sound, or alarm sound.
	 * 
	 * @param index
	 *            The index of the item in the playlist.
	 * @param ringtoneType
	 *            The type of ringtone: RingtoneManager.TYPE_RINGTONE,
	 *            TYPE_NOTIFICATION or TYPE_ALARM.
	 */
	private void setTrackAsRingtone(int index, int ringtoneType) {
		// If external storage is mounted then sure it has storage and can be
		// read. Otherwise, show an error message indicating there's no
		// external storage available.
		//
		String storageState = Environment.getExternalStorageState();
		// Every other state, including read-only (MEDIA_MOUNTED_READ_ONLY), goes to the
		// no-external-storage toast.
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			// If a playlist is attached then get the item and
			// set it as the ringtone.
			//
			if (playlist != null) {
				// Get the selected item.
				//
				AudioItem item = null;
				// An invalid index leaves item null, which leads to the could-not-get-item toast
				// rather than an exception.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					// If the item is a live stream, show error message.
					if (item.getType().isLiveStream()) {
						Toast
								.makeText(
										this,
										getString(
												R.string.unable_to_set_live_stream,
												getRingtoneTypeName(ringtoneType)),
										Toast.LENGTH_LONG).show();
					} else {
						// If the device has no phone radio and the requested
						// type is a ringtone, show error message.
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// A missing TelephonyManager is treated as having a phone radio. Only the
						// ringtone type is refused when the phone type is PHONE_TYPE_NONE.
						// Notification and alarm sounds are always allowed.
						boolean hasPhoneRadio = (telephonyManager == null)
								|| (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
						if ((hasPhoneRadio)
								|| (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
							// Start the SetRingtoneService to set the item as a
							// ringtone.
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							// The extra keys must match the ones SetRingtoneService reads. The
							// outcome comes back as RINGTONE_SET or ERROR broadcasts, which
							// SetRingtoneReceiver receives.
							intent
									.putExtra(
											"com.tordarex.ringtones.sounds.SetRingtoneService.AUDIO_ITEM",
											item);
							intent
									.putExtra(
											"com.tordarex.ringtones.sounds.SetRingtoneService.AUDIO_FOLDER",
											playlist.getAudioFolder());
							intent
									.putExtra(
											"com.tordarex.ringtones.sounds.SetRingtoneService.RINGTONE_TYPE",
											ringtoneType);
							startService(intent);
						}

						// Otherwise the device has no phone radio and the
						// ringtone type is a ringtone, so show a message
						// indicating the ringtone can't be set.
						else {
							// Show error message.
							Toast
									.makeText(
											this,
											R.string.unable_to_set_ringtone_on_wifi,
											Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// The item could not be obtained, so show an error message.
					//
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				// The playlist wasn't attached, so show an error message.
				//
				Toast.makeText(this, R.string.error_no_attached_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// There is no external storage available, so show an error
			// message.
			Toast
					.makeText(
							this,
							getString(
									R.string.unable_to_set_no_external_storage,
									getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Load the playlist.
	 * @param maxAge The maximum age of playlist data in milliseconds.
	 */
	private void loadPlaylist(long maxAge) {
		// Start the playlist manager service to load it.
		Intent loadIntent = new Intent(
				"com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.action.LOAD",
				null,
				this,
				Audio35519_PlaylistManager.class);
		// The same file name is used by savePlaylist and expandPlaylist. All three must agree so
		// that a saved or expanded playlist is the one loaded later.
		loadIntent.putExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.FILENAME",
				"Audio35519_playlist.json");
		// The age is in milliseconds. onCreate and onRestart pass 86400000, which is 24 hours (24
		// × 60 × 60 × 1000). onCreate passes 0 while track info is showing or being fetched.
		loadIntent.putExtra(
				"com.tordarex.ringtones.sounds.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		// The reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. PLAYLIST_NOT_LOADED makes
		// the receiver call expandPlaylist.
		startService(loadIntent);
	}

	/**
	 * Update the list adapter.
	 */
	void updateListAdapter(ListView listView) {
		// A null list view does nothing, including skipping the scroll restore.
		if (listView != null) {
			// Create playlist adapter if needed, otherwise reset the playlist
			// adapter with the updated data.
			if (getListAdapter() == null) {
				// The adapter is created only on the first call. Later calls hand the new playlist
				// to the existing adapter so the ListView keeps the same adapter.
				setListAdapter(new PlaylistAdapter(this, playlist));
			}

			else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null)
					listAdapter.setPlaylist(playlist);
			}

			// Get the preferences and scroll to the last position.
			// or the top if none can be obtained.
			SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
			// listIndex and listTop are written by savePlaybackPosition to the activity-private
			// preferences. These are separate from the shared file that holds the modes.
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				// This restores the first visible row and its pixel offset. Missing keys give 0
				// and 0, which scrolls to the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}

	/**
	 * Update playlist mode indicator.
	 * 
	 * @param playlistMode
	 *            The playlist mode.
	 */
	void updateShuffleIndicator(PlaylistMode playlistMode) {
		// The indicator is absent when the controls stub was not inflated. Any mode other than
		// SHUFFLE shows the "off" image.
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Set the playlist mode.
	 * 
	 * @param playlistMode
	 *            The playlist mode.
	 * @param toastMessage
	 *            The toast message or null if no toast message to display.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		// If the activity playlist exists then set it to the specified playlist
		// mode and shuffle it if the mode is PlaylistMode.SHUFFLE.
		if (this.playlist != null) {
			// The activity playlist is shuffled first, so the service playlist below can compare
			// shuffle orders with it.
			this.playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				this.playlist.shuffle();
			}
		}

		// Get the playlist of the audio service.
		Playlist playlist = null;
		if (this.audioService != null) {
			playlist = this.audioService.getPlaylist();
		}

		// The service playlist gets the mode even when it is a different playlist. It is
		// reshuffled only when sharesShuffleOrder reports false or there is no activity playlist.
		if (playlist != null) {
			// Set the playlist mode.
			playlist.setPlaylistMode(playlistMode);

			// If the playlist mode is PlaylistMode.SHUFFLE then shuffle it
			// if the activity playlist does not exist or does not share the
			// shuffle order of the audio service's playlist.
			if ((playlistMode == PlaylistMode.SHUFFLE)
					&& ((this.playlist == null) || !playlist
							.sharesShuffleOrder(this.playlist))) {
				playlist.shuffle();
			}
		}

		// Update the shuffle mode indicator.
		updateShuffleIndicator(playlistMode);

		// Set the preference.
		SharedPreferences preferences = getSharedPreferences(
				"com.tordarex.ringtones.sounds.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// Stored by enum name() and read back with valueOf in getPlaylistMode. Renaming a
				// constant makes stored values throw IllegalArgumentException on read.
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes synchronously on this thread.
				editor.commit();
			}
		}

		// If a toast message was specified then send it.
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			this.showToast(toastMessage);
		}
	}

	/**
	 * Update repeat mode indicator.
	 * 
	 * @param repeatMode
	 *            The repeat mode.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			// OFF and any unknown mode show the "off" image.
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Set the repeat mode.
	 * 
	 * @param repeatMode
	 *            The repeat mode.
	 * @param toastMessage
	 *            The toast message or null if no toast message to display.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		// If the audio service exists then set its repeat mode.
		if (this.audioService != null) {
			// Both the service and the activity playlist are updated when present. The indicator
			// and preference change even if neither exists.
			this.audioService.setRepeatMode(repeatMode);
		}

		// If the activity playlist exists then set its repeat mode.
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}

		// Update the repeat mode indicator.
		updateRepeatIndicator(repeatMode);

		// Set the preference.
		SharedPreferences preferences = getSharedPreferences(
				"com.tordarex.ringtones.sounds.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// Stored by name() and parsed with valueOf in getRepeatMode, so enum constant
				// names are part of the stored format.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		// If a toast message was specified then send it.
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			this.showToast(toastMessage);
		}
	}

	/**
	 * Show a message in the reused status toast.
	 * 
	 * @param message
	 *            The message to show.
	 */
	private void showToast(String message) {
		// If a toast message was specified then send it.
		if ((message != null) && (message.length() > 0)) {
			// Show toast message.
			if (statusToast == null) {
				// Created with empty text and filled with setText below. This is what lets one
				// Toast instance be reused.
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Update Play and Pause buttons to reflect the state of the audio service.
	 * 
	 * @param pause
	 *            The pause flag. If true then pause, else play.
	 */
	void updatePlayPauseButtons(boolean pause) {
		// The pause button shows only while playing and while the service plays this activity's
		// playlist. In every other case the play button shows.
		pause = pause && isPlaylistPlaying();

		// The view lookup is cached. The field stays null until the controls layout provides the
		// view.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (pause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (pause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * See if the cache service holds a downloaded file for a URI.
	 * 
	 * @param uri
	 *            The URI of the track.
	 * @return true if the cached file exists.
	 */
	boolean isCached(String uri) {
		// Short-circuits: a missing cache service or a null or empty URI returns false without
		// touching the file system.
		return (audioCacheService != null) && (uri != null)
				&& (uri.length() > 0)
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Play the player at a specified index in the list of files.
	 * 
	 * @param index
	 *            The track index.
	 */
	void playTrack(int index) {
		// If the activity playlist exists then set its current track index.
		if (playlist != null) {
			// The activity playlist's index is set even when the service is absent, so the list
			// highlight still moves.
			playlist.setCurrentTrackIndex(index);
		}

		// Get the item at the specified index. If the item and service exists
		// then start playing it.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if ((item != null) && (audioService != null)) {
			// Set the playlist of the audio service to the activity list.
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setKeepStopped(false);

			Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			intent.putExtra("com.tordarex.ringtones.sounds.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the reference makes updateSeekBar, which sets the title only while the
			// reference is null, show the new track's title.
			trackTitleView = null;
			// If not yet connected, the service is bound with the same intent and the connection
			// callback updates the controls. Otherwise they are updated now.
			if (!serviceConnected) {
				// The serviceConnection will update the controls.
				serviceBinding = true;
				bindService(intent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				// Since the service is already bound and configured, update the
				// controls now.
				updateSeekBar();
			}
		}
	}

	/**
	 * Synchronize a loaded playlist with the playlist of the audio service, so
	 * the track being played stays the current track, then hand it to the
	 * audio service.
	 * 
	 * @param loadedPlaylist
	 *            The loaded playlist.
	 */
	void synchronizePlaylist(Playlist loadedPlaylist) {
		if ((audioService != null) && (loadedPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.validate();
				// When the service playlist already matches the activity's playlist, the index
				// fix-up is skipped but the player state is still copied.
				if (!servicePlaylist.matches(this.playlist)) {
					// A different playlist in the service ends the method before the hand-over, so
					// the service keeps playing its own list.
					if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
						return;
					}
					// The service's index is trusted only if it points at the service's current
					// item. Otherwise the item is looked up in the loaded playlist, first by
					// identity and then by URI.
					int trackIndex = servicePlaylist.getCurrentTrackIndex();
					if ((trackIndex == -1)
							|| !AudioItem.isSame(servicePlaylist.getItem(trackIndex),
									audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							trackIndex = loadedPlaylist.indexOf(item);
							if (trackIndex == -1) {
								trackIndex = loadedPlaylist.indexOfUri(item.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// If no match is found (-1 or out of range), the loaded playlist keeps its own
					// current index.
					if (loadedPlaylist.isValidIndex(trackIndex)) {
						loadedPlaylist.setCurrentTrackIndex(trackIndex);
					}
				}
				// The player state is copied so the loaded list shows the service's playing or
				// paused state.
				loadedPlaylist.setPlayerState(audioService.getState());
			}
			// The playlist is also handed over when the service has none.
			audioService.setPlaylist(loadedPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Set the total time text view to a given time string.
	 * 
	 * @param time
	 *            The time string.
	 */
	private void setTotalTimeText(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Get ringtone type name.
	 * 
	 * @param ringtoneType
	 *            The ringtone type.
	 * @return The ringtone type name.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		// Declare return value.
		String ret = null;

		// Context menu group 3 is mapped to TYPE_ALARM by its caller.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ret = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ret = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ret = getString(R.string.alarm_sound);
			break;
		default:
			// Any other type throws, including when it is called while building an error toast.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return ret;
	}

	/**
	 * Set the current time text view to a given time string.
	 * 
	 * @param time
	 *            The time string.
	 */
	void setCurrentTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Set the track title.
	 * 
	 * @param title
	 *            The title to set.
	 */
	final void setTrackTitle(String title) {
		// statusText is saved in onSaveInstanceState and reapplied in onCreate.
		// AudioServiceReceiver also compares it with the no_track text.
		this.statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Expand the playlist.
	 */
	final void expandPlaylist() {
		// Get the playlist manager intent and create playlist and put it into
		// the intent as an extra.
		Intent intent = new Intent(
				"com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.action.EXPAND",
				null,
				this,
				Audio35519_PlaylistManager.class);

		// Build the playlist to expand.
		Playlist playlist = new PlaylistBuilder(this)
				.setPath("Audio35519/playlist_314411_286128_35519")
				.setType(PlaylistType.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName())
				.build();
		// A null build shows a toast and redraws the list with the current playlist. No progress
		// indicator is shown in that case.
		if (playlist != null) {
			// Start the playlist manager to expand playlist.
			intent.putExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.PLAYLIST", playlist);
			// Resource IDs rather than the arrays themselves are sent, so the manager reads the
			// track files, titles, descriptions and types from resources.
			intent.putExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio35519_track_files);
			intent.putExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio35519_track_titles);
			intent.putExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio35519_track_descriptions);
			intent.putExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio35519_track_types);
			intent.putExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.FILENAME",
					"Audio35519_playlist.json");
			intent.putExtra(
					"com.tordarex.ringtones.sounds.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			// The reply is PLAYLIST_EXPANDED or an ERROR with status ERROR_EXPANDING, and both
			// hide the progress started below.
			startService(intent);

			// Show progress indicator.
			showRefreshProgress();
		}

		// Otherwise, could not expand playlist so show an error message
		// and update the list.
		else {
			Toast.makeText(this, "Unable to expand playlist.",
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Get the repeat mode.
	 * 
	 * @return The repeat mode.
	 */
	final RepeatMode getRepeatMode() {
		// Declare repeat mode.
		RepeatMode ret = null;

		// Try to get it from the activity preferences.
		SharedPreferences preferences = getSharedPreferences(
				"com.tordarex.ringtones.sounds.AudioActivity", MODE_PRIVATE);
		// With OFF as the default, ret is non-null whenever preferences exist. The fallbacks below
		// run only if getSharedPreferences returns null. An unknown stored name throws.
		if (preferences != null) {
			ret = RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}

		// See if the activity playlist can be used.
		if (ret == null) {
			if (playlist != null) {
				ret = playlist.getRepeatMode();
			}

			// See if the audio service can be used.
			else if (audioService != null) {
				ret = audioService.getRepeatMode();
			}

			else {
				ret = RepeatMode.OFF;
			}
		}

		return ret;
	}

	/**
	 * Get the playlist mode.
	 * 
	 * @return The playlist mode.
	 */
	final PlaylistMode getPlaylistMode() {
		// Declare return value.
		PlaylistMode ret = null;

		// Try to get it from the activity preferences.
		SharedPreferences preferences = getSharedPreferences(
				"com.tordarex.ringtones.sounds.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// As with repeat mode, the SEQUENTIAL default means the playlist and service fallbacks
			// run only without preferences.
			ret = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		}

		if (ret == null) {
			// See if the activity playlist can be used.
			if (playlist != null) {
				ret = playlist.getPlaylistMode();
			}

			// See if the audio service can be used.
			else if (audioService != null) {
				ret = audioService.getPlaylistMode();
			}

			else {
				ret = PlaylistMode.SEQUENTIAL;
			}
		}

		// Return the playlist mode.
		return ret;
	}

	/**
	 * Save the list scroll position and player state in the shared
	 * preferences.
	 */
	private void savePlaybackPosition() {
		// Saves the first visible position and the top offset of the first child. The offset is
		// negative when that row is partly scrolled off.
		int listIndex = getListView().getFirstVisiblePosition();
		View firstRow = getListView().getChildAt(0);
		// An empty list has no child, so the offset saved is 0.
		int listTop = (firstRow == null) ? 0 : firstRow.getTop();
		SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * See if the audio service is using the activity's playlist by checking
	 * that the service and the activity's playlist exist and that the audio
	 * service's playlist is the activity's playlist.
	 * 
	 * @return true if the audio service uses the activity's playlist,
	 *         false otherwise.
	 */
	final boolean isPlaylistPlaying() {
		// True only when both the service and the activity playlist exist. Callers rely on this to
		// use audioService without a null check after it returns true.
		boolean ret = (audioService != null)
				&& (playlist != null)
				&& playlist.isSamePlaylist(audioService.getPlaylist());
		return ret;
	}

	/**
	 * Build the share intent.
	 * 
	 * @return The share intent.
	 */
	private Intent buildShareIntent() {
		String sendText = "";
		// The service's now-playing text is preferred while it has a media player. The no_track
		// placeholder is never shared.
		if ((audioService != null) && audioService.hasMediaPlayer()) {
			String tempTitle = audioService.getNowPlayingText();
			if ((tempTitle != null) && (tempTitle.length() > 0)
					&& !tempTitle.equals(getString(R.string.no_track))) {
				sendText = getString(R.string.listening_to) + " " + tempTitle;
			}

			AudioItem tempItem = audioService.getCurrentItem();
			if ((tempItem != null) && tempItem.isRemote()) {
				if (sendText.length() > 0) {
					sendText += " ";
				}
				sendText += tempItem.getUri();
			}
		}

		else if ((playlist != null) && (playlist.getCurrentTrackIndex() != -1)) {
			sendText = buildNowPlayingText(playlist.getCurrentItem());
		}

		// Fall back to the activity title.
		if (sendText.length() == 0) {
			String activityName = ActionBarHelper.getActivityTitle(this, activityIndex);
			sendText = getString(R.string.listening_to) + " "
					+ activityName;
		}

		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, sendText);

		return intent;
	}

	/**
	 * Stop the pending hide of the controls and show the current time.
	 */
	void cancelControlsHide() {
		// Does nothing until the current time view has been found. Resetting posted lets
		// scheduleControlsHide post again later.
		if ((hideController != null) && (currentTimeView != null)) {
			ControlsHider hider = hideController;
			hider.handler.removeCallbacks(hider.task);
			hider.posted = false;
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Post the hide of the controls unless it is already posted.
	 */
	void scheduleControlsHide() {
		if (hideController != null) {
			ControlsHider hider = hideController;
			// The posted flag stops several delayed hides from stacking up.
			if (!hider.posted) {
				hider.handler.postDelayed(hider.task, hider.delayMillis);
				hider.posted = true;
			}
		}
	}

	/**
	 * Update the shuffle and repeat mode indicators from the preferences.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Show the refresh menu item progress indicator.
	 */
	private void showRefreshProgress() {
		// Before the menu exists the request is remembered, and onCreateOptionsMenu starts it once
		// the refresh item is found.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Hide the refresh menu item progress indicator if it exists by setting the
	 * menu item action view to null.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared in either case, so a later menu creation does not restart progress that was
		// already hidden.
		startProgressWhenReady = false;
	}

	/**
	 * Update the seekbar position and duration displays to reflect the current
	 * playback position of the audio service.
	 */
	final void updateSeekBar() {
		// Get the seekbar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// If the audio service uses the activity's playlist, update the
			// controls.
			if ((audioService != null) && isPlaylistPlaying()) {
				// The seek bar is enabled only while the service plays this activity's playlist.
				// It is disabled in the else branch.
				seekBar.setEnabled(true);

				// If the media player exists then update controls based on its
				// state and position.
				if (audioService.hasMediaPlayer()) {
					// Get the media player duration.
					seekBar.setMax(audioService.getDuration());

					// If the track title view isn't currently in use, show the
					// track title.
					if (trackTitleView == null) {
						// The title is set only when the cached title view is null, which happens
						// after playTrack or onStop.
						setTrackTitle(audioService.getNowPlayingText());
					}

					// Update seekbar position and current time text view.
					int currentPosition = audioService.getCurrentPosition();
					// -1 means the position is unknown, shown as 0:00. The duration below uses the
					// same rule.
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(TimeFormatter
								.formatTime(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					// Update total time text view.
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.formatTime(duration));
					} else {
						setTotalTimeText("0:00");
					}

					// If the player is playing then start the position updater.
					if (audioService.isPlaying()) {
						// The updater first runs one second later and is posted on the seek bar,
						// so it runs on the UI thread.
						seekBar.postDelayed(positionUpdater, 1000);
					}
				}

				// Otherwise, just reset the progress.
				else {
					seekBar.setProgress(0);
				}

				// Add seekbar seek bar change listener.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

				// Update buttons.
				updatePlayPauseButtons(audioService.isPlaying());
			}

			// Otherwise, there either is no audio service or it doesn't use
			// the activity's playlist, so disable the seek bar so the user
			// can't drag the thumb.
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Start the playlist manager to save the playlist.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent(
				"com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.action.SAVE",
				null,
				this,
				Audio35519_PlaylistManager.class);
		saveIntent.putExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.FILENAME",
				"Audio35519_playlist.json");
		saveIntent.putExtra("com.tordarex.ringtones.sounds.PlaylistManager.extra.PLAYLIST",
				playlist);
		// The reply, PLAYLIST_SAVED, is received and ignored by PlaylistManagerReceiver.
		startService(saveIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();

			// Handle play.
			if (viewId == R.id.play) {
				// Play always re-attaches this activity's playlist first, so the button plays the
				// list shown here.
				if (audioService != null) {
					// Make sure the playlist of the audio service is the
					// playlist of the activity.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					// Start playing.
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// TRACK_INDEX is the playlist's current index, or 0 with no playlist.
					intent
							.putExtra(
									"com.tordarex.ringtones.sounds.extra.TRACK_INDEX",
									(playlist != null) ? playlist.getCurrentTrackIndex() : 0);
					intent.putExtra("com.tordarex.ringtones.sounds.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			}

			// Handle pause.
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}

			// Handle stop.
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}

			// Handle rewind.
			else if (viewId == R.id.prev) {
				// Previous and next go to the service only while it plays this playlist. In that
				// case isPlaylistPlaying has already proven audioService non-null. Otherwise only
				// the highlighted index moves.
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// Move back in the list.
					playlist.movePrevious();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}

			// Handle skip next
			else if (viewId == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// Move ahead in the list.
					playlist.moveNext(TrackAdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}

			// Handle shuffle box.
			else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles between the two modes. Any mode other than SEQUENTIAL becomes
				// SEQUENTIAL.
				PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}

			// Handle repeat box.
			else if (viewId == R.id.indicator_repeat_box) {
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							"Repeating current song.");
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean ret = true;

		// Assert menu item exists.
		int index = item.getItemId();
		// The item ID holds the adapter position set by onCreateContextMenu. listOffset is added
		// here to get the playlist index.
		if (index != -1) {
			// Get selected index.
			index += listOffset;

			// Switch on the group identifier.
			switch (item.getGroupId()) {
			// Group IDs pick the action and must match those used in onCreateContextMenu. The
			// enabled flags are checked again here.
			case 1:
				// Set as ringtone.
				//
				if (ringtoneEnabled)
					setTrackAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;

			case 2:
				// Set as notification sound.
				//
				if (notificationEnabled)
					setTrackAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;

			// Group 3 is the alarm entry but maps to TYPE_ALARM.
			case 3:
				// Set as alarm sound.
				//
				if (alarmEnabled)
					setTrackAsRingtone(index, RingtoneManager.TYPE_ALARM);
				break;

			case 4:
				// Handle share.
				//

				// If share is enabled then build an Intent to share the
				// context menu item.
				Intent shareIntent = null;
				// Nothing is started when the playlist or item is missing. A toast shows instead.
				if (shareEnabled) {
					// If the activity playlist exists then get the item at the
					// specified index.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// Build the Now Playing text of the item and send
							// it.
							String sendText = buildNowPlayingText(audioItem);
							// Same fallback as buildShareIntent when the item yields no text.
							if (sendText.length() == 0) {
								String activityName = ActionBarHelper.getActivityTitle(
										this, activityIndex);
								sendText = getString(R.string.listening_to)
										+ " " + activityName;
							}
							shareIntent = new Intent("android.intent.action.SEND");
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, sendText);
						}

						// The item could not be obtained, so show an error
						// message.
						//
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}

					// The playlist wasn't attached, so show an error message.
					//
					else {
						Toast.makeText(this, R.string.error_no_attached_playlist,
								Toast.LENGTH_LONG).show();
					}

					// Start activity to share sound.
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			// currentItem is kept so that dialog 3's onPrepareDialog can fetch the item's info. It
			// also survives rotation under the GettingTrackInfo key.
			case 6:
				if (playlist != null) {
					// Get the item.
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Save track info for refresh after orientation
						// change.
						currentItem = audioItem;

						// Show the getting track info progress dialog.
						showDialog(3);
					}
				}

				break;

			case 11:
				if (playlist != null) {
					// Get the item.
					AudioItem audioItem = playlist.getItem(index);
					// Only cacheable items that are not live streams are downloaded. Group 11 asks
					// for playback after download.
					if ((audioItem != null) && audioItem.isCacheable()
							&& !audioItem.getType().isLiveStream()) {
						// A bound cache service is called directly. Otherwise the service is
						// started with a DOWNLOAD intent that carries the same choice as AUTOPLAY.
						if (audioCacheService != null) {
							audioCacheService.downloadFile(audioItem.getUri(), false, true);
						} else {
							// Cache and start playing the item.
							Intent cacheIntent = new Intent("com.tordarex.ringtones.sounds.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							cacheIntent.putExtra("com.tordarex.ringtones.sounds.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.tordarex.ringtones.sounds.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;

			case 12:
				// Handle Download.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Group 12 is the same as group 11 but without autoplay.
					if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadFile(audioItem.getUri(), false, false);
						} else {
							// Download track into cache.
							Intent cacheIntent = new Intent("com.tordarex.ringtones.sounds.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							cacheIntent.putExtra("com.tordarex.ringtones.sounds.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.tordarex.ringtones.sounds.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;

			// Export needs a bound cache service and is skipped without one.
			case 13:
				// Handle export of the cached file.
				if ((playlist != null)
						&& (this.audioCacheService != null)) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						this.audioCacheService.exportFile(audioItem.getUri());
					}
				}
				break;

			case 14:
				// Start playing the item.
				this.playTrack(index);
				break;

			case 15:
				// Start playing the item.
				this.playTrack(index);
				break;

			// Pause and stop, groups 16 and 17, act only on the current track of a playlist the
			// service is playing.
			case 16:
				// Handle pause.
				// If the audio service uses the activity's playlist and the
				// specified index is the current track, then send the pause
				// action.
				//
				if ((audioService != null) && (playlist != null) && isPlaylistPlaying()
						&& playlist.isCurrentTrack(index)) {
					audioService.refreshPlaylist();
					audioService.setKeepStopped(false);

					// Pause the audio service.
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case 17:
				// Handle stop.
				if ((audioService != null) && (playlist != null)
						&& isPlaylistPlaying()
						&& playlist.isCurrentTrack(index)) {
					audioService.refreshPlaylist();
					audioService.setKeepStopped(false);

					// Stop the audio service.
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case 18:
				// Handle reset of the track's saved position.
				if ((audioService != null) && (playlist != null)) {
					// If the audio service and activity are playing the same
					// playlist.
					boolean playing = isPlaylistPlaying();
					boolean needListUpdate = false;
					// For the playing current track the player also seeks to 0, and the saved
					// position is reset as well.
					if (playing && playlist.isCurrentTrack(index)) {
						audioService.refreshPlaylist();
						audioService.setKeepStopped(false);

						// Set time position to 0.
						audioService.setPosition(0);

						if (audioCacheService != null)
							audioCacheService.savePosition(playlist.getUri(index), 0);

						needListUpdate = true;
					}

					// Otherwise, just reset the position of the item at the
					// index.
					else {
						// For other items only the saved position is reset, and the list is
						// redrawn only if that happened.
						if (audioCacheService != null) {
							audioCacheService.savePosition(playlist.getUri(index), 0);

							needListUpdate = true;
						}
					}

					// Update list if the item was changed.
					if (needListUpdate) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				// Handle delete.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// A bound cache service deletes directly. Otherwise the service is started
						// with a DELETE intent.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							// Service is not started, so send command to it to
							// delete the file.
							Intent cacheIntent = new Intent("com.tordarex.ringtones.sounds.AudioCache.action.DELETE", null, this, AudioCacheService.class);
							cacheIntent.putExtra("com.tordarex.ringtones.sounds.extra.FROM_URI", audioItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;

			default:
				ret = super.onContextItemSelected(item);
				break;
			}
		}

		// No context menu item exists, so just execute
		// default context menu item logic.
		else {
			// An ID of -1 is left to the default handling.
			ret = super.onContextItemSelected(item);
		}

		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			// With View.NO_ID the inflated controls keep the IDs from their own layout, such as
			// R.id.play.
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			musicControlsStub.setInflatedId(View.NO_ID);
			if (musicControlsStub.inflate() == null) {
				musicControlsStub.setVisibility(View.GONE);
			}
		}

		// Looked up after the stub is inflated, so the controls from the inflated layout can be
		// found.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		// Initialize rewind button.
		ImageButton prev = (ImageButton) findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(this);
		}

		// Initialize skip next button.
		ImageButton next = (ImageButton) findViewById(R.id.next);
		if (next != null) {
			next.setOnClickListener(this);
		}

		// Handle shuffle box.
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}

		// Handle repeat box.
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		// Get the activity index.
		if (activityIndex == -1) {
			// activityIndex is this class's position in R.array.activity_classes. Entries are
			// relative to the package name; for package com.tordarex.ringtones.sounds the entry
			// "Audio35519" matches. The first match wins.
			String[] activityClasses = getResources().getStringArray(
					R.array.activity_classes);
			String activityClass = this.getClass().getName();
			String appClass = getPackageName() + ".";
			for (int item = 0; item < activityClasses.length; item++) {
				if (activityClass.equals(appClass + activityClasses[item])) {
					activityIndex = item;
					break;
				}
			}
		}

		// Configure the home button and the list navigation of the action bar.
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			ActionBarHelper.setHomeButtonEnabled(supportActionBar, false);
			int selectedAction = activityIndex;
			// This fails if the class is not listed. activity_titles must use the same order,
			// since one index selects both the class and its navigation title.
			Assert.assertTrue(selectedAction >= 0);
			if (supportActionBar != null) {
				Context supportActionBarContext = supportActionBar
						.getThemedContext();
				ArrayAdapter<CharSequence> actionList = ArrayAdapter
						.createFromResource(
								supportActionBarContext,
								R.array.activity_titles,
								R.layout.sherlock_spinner_dropdown_item);
				actionList
						.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
				supportActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
				supportActionBar.setListNavigationCallbacks(actionList,
						new ActionBarNavigationCallback(
								supportActionBarContext, selectedAction,
								supportActionBar));
			}
		}

		// Get the list view and register a the activity as a context menu on
		// it.
		ListView listView = getListView();
		// The list's context menu is built in onCreateContextMenu.
		registerForContextMenu(listView);

		// Set background image.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			backgroundImage
					.setImageResource(R.drawable.audio35519_background_image);

		// Set background frosting color.
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView
					.setBackgroundColor(0x7F333333);
		}

		// Restore track info state.
		boolean showTrackProgress = false;
		// A non-null currentItem means a track-info fetch was running, so the playlist is loaded
		// with max age 0 below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.currentItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (currentItem != null) {
				showTrackProgress = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// If the playlist isn't being loaded or expanded, then process it in
		// the usual way.
		if (!Audio35519_PlaylistManager.isLoadingOrExpanding(this)) {
			// Determine whether the playlist is expandable.
			playlistExpandable = Playlist.isExpandable(this);

			// If the playlist is expandable, request the PlaylistManager to
			// load it.
			if (playlistExpandable) {
				// The refresh action is offered only for expandable playlists.
				needRefreshAction = true;
				loadPlaylist(
						(showingTrackInfo || showTrackProgress) ? 0
								: 86400000L);
			}

			// Otherwise, create the playlist here.
			else {
				// A non-expandable playlist is built synchronously here, with no manager round
				// trip.
				playlist = new PlaylistBuilder(this)
						.setPath("Audio35519/playlist_314411_286128_35519")
						.setContext(this)
						.setType(PlaylistType.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName()).build();
				updateListAdapter(listView);
			}
		}

		// Otherwise, this activity was probably rotated, and the playlist is 
		// still being expanded or loaded
		else {
			// While a load or expansion is running, the flags come from the saved state. Only a
			// fresh start recomputes them.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this);
			}
			// Progress is shown only for expansion, not for loading.
			if (Audio35519_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Set volume control stream.
		//
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Notify the helpers that the activity was created.
		LifecycleHelper.onActivityCreated(this);
		ActivityInitializer.initialize(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// info.position is the adapter position. The menu item ID stores it without listOffset,
		// because onContextItemSelected adds the offset itself.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int menuIndex = info.position;
		menuIndex += listOffset;
		// An invalid index adds no items, leaving only what the superclass added.
		if ((playlist != null) && playlist.isValidIndex(menuIndex)) {
			// Set Header.
			//
			AudioItem item = playlist.getItem(menuIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Group 6, track info, is offered only when the item exists.
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Set ringtone options.
			//
			if (ringtoneEnabled)
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);

			// Set share option.
			//
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Declare return value.
		Dialog ret = null;

		switch (id) {
		// Handle alert.
		case 0:
			ret = DialogFactory.createAlertDialog(this);
			break;

		// Handle track details.
		case 2:
			// Inflate the dialog layout.
			//
			LayoutInflater factory = LayoutInflater.from(this);
			// The view is kept in trackInfoView so onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll position.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);

			// Create the dialog.
			//
			Dialog trackDetailsDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(R.string.ok, new DialogClickListener(this))
					.setOnCancelListener(new DialogCancelListener(this))
					.create();
			ret = trackDetailsDialog;
			break;

		// Handle get details.
		case 3:
			ProgressDialog trackInfoProgressDialog = new ProgressDialog(this);
			ret = trackInfoProgressDialog;
			trackInfoProgressDialog
					.setMessage(getString(R.string.getting_track_info));
			trackInfoProgressDialog.setIndeterminate(true);
			trackInfoProgressDialog
					.setOnCancelListener(new CancelSearchListener(this));
			break;

		// Handle all other id's.
		default:
			ret = super.onCreateDialog(id);
			break;
		}

		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Set share provider intent.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				// The share item's action provider must be a ShareActionProvider, or the cast
				// fails. The intent is built at this moment.
				ShareActionProvider actionProvider = (ShareActionProvider) item
						.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(buildShareIntent());
			}
		}

		// Otherwise, remove the share item from the menu.
		else {
			menu.removeItem(R.id.share);
		}

		// The default menu is inflated after the share handling, so its items follow the list
		// menu's items.
		inflater.inflate(R.menu.default_options_menu, menu);

		// If the need refresh action flag is specified, then get the menu item
		// reference. If the start progress when ready flag is specified, then
		// "start" progress.
		if (needRefreshAction) {
			// Looked up after both menus are inflated. The saved flag then starts any progress
			// that was requested before the menu existed.
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		}

		// Otherwise, clear the menu item flag and remove it from the menu.
		else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onActivityDestroyed(this);

		super.onDestroy();

		// A pending metadata task is cancelled with interruption and the reference is dropped.
		if (this.loadingTask != null) {
			this.loadingTask.cancel(true);
			this.loadingTask = null;
		}

		this.currentItem = null;

		// Dump reference to the service so the activity isn't referenced during
		// garbage collection.
		this.audioService = null;

		// Clear background view.
		if (this.backgroundImage != null) {
			// Both drawables are cleared so the view no longer holds the background image.
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		// Play the selected item.
		if (position >= 0) {
			// Adding listOffset turns the row position into the playlist index.
			this.playTrack(position + listOffset);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		int itemId = item.getItemId();
		switch (itemId) {
		case (R.id.stop):
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			ret = true;
			break;

		case (R.id.refresh):
			// The scroll position is saved first, so updateListAdapter can restore it when the
			// expanded list arrives.
			savePlaybackPosition();
			expandPlaylist();
			ret = true;
			break;

		case (R.id.share):
			startActivity(buildShareIntent());
			ret = true;
			break;

		// The shuffle cases leave ret false, so ActionBarHelper and the superclass still see the
		// item.
		case (R.id.shuffle_mode_on):
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case (R.id.shuffle_mode_off):
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case (R.id.repeat_mode_off):
			// The repeat cases report the item as handled only when a playlist exists.
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				ret = true;
			}
			break;

		case (R.id.repeat_mode_single):
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				ret = true;
			}
			break;

		case (R.id.repeat_mode_all):
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				ret = true;
			}
			break;

		case (R.id.goto_current_track):
			if (playlist != null) {
				AudioService audioService = this.audioService;
				// While the service plays this list, the list scrolls to the track it plays.
				if (isPlaylistPlaying() && (audioService.getPlaylist().getCurrentTrackIndex() != -1)) {
					getListView().setSelection(audioService.getPlaylist().getCurrentTrackIndex() - listOffset);
					ret = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track_available,
					Toast.LENGTH_LONG).show();
			ret = true;
			break;

		default:
			ret = false;
			break;
		}

		// Short-circuits. Once the item is handled here, neither the helper nor the superclass is
		// called.
		return ret || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.pauseSession();
		LifecycleHelper.onActivityPaused(this);

		super.onPause();

		// Save the state of this activity.
		//
		savePlaybackPosition();
		
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// The fields are filled only while track info is showing and the dialog view exists.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleTextView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if ((trackInfoTitle != null)
							&& (trackInfoTitle.length() > 0)) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.no_title));
					}
				}

				// Update artist.
				View artistHeadingView = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				// Each field that is empty hides its heading, line and text together. A non-empty
				// field shows all three.
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				// Update album.
				View albumHeadingView = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				// Update year.
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}

				// Update Shoutcast.
				View shoutcastHeadingView = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}

				// Update description.
				View descriptionHeadingView = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);

						// Restore the saved scrollview position.
						//
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						// Posted instead of scrolling now, since the description text was only
						// just set.
						if (scrollView != null) {
							scrollView
									.post(new ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = this.currentItem;
			if (item != null) {
				// If the item is a live stream, then use the
				// StreamMetadataTask to get its metadata.
				if (item.getType().isLiveStream()) {
					// Save track info for refresh after orientation
					// change.
					this.currentItem = item;
					StatusCallback metadataCallback = new StatusCallback(
							this, item);
					StreamMetadataTask streamMetadataTask = new StreamMetadataTask(
							metadataCallback);
					// The running task is kept in loadingTask so onDestroy can cancel it.
					this.loadingTask = streamMetadataTask;
					streamMetadataTask.execute(item.getUri());
				}

				// Otherwise, if the item is an asset, then use the
				// MetadataTask to get its metadata.
				//
				else {
					this.currentItem = item;
					MetadataResultListener metadataCallback = new MetadataResultListener(
							this, item);
					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(
								metadataCallback);
						this.loadingTask = metadataTask;
						try {
							String fileName = item.getUri();
							// An asset path is the audio folder, a slash, then the URI. For
							// example, folder "a" with URI "b.mp3" gives "a/b.mp3". With an empty
							// folder the URI is used alone. A fetch restored by a rotation can come
							// before the playlist is loaded again; it then uses the screen's folder.
							String audioFolder = (playlist != null) ? playlist.getAudioFolder()
									: "Audio35519/playlist_314411_286128_35519";
							if ((audioFolder != null) && !"".equals(audioFolder)) {
								fileName = audioFolder + "/" + fileName;
							}
							metadataTask.execute(new AssetFileDescriptor[] { getAssets().openFd(fileName) });
						} catch (IOException exception) {
							// On an open failure the fetch state is cleared, and the track info
							// dialog is still posted for the item.
							exception.printStackTrace();

							// Dump reference.
							loadingTask = null;

							// Dump saved track info.
							currentItem = null;

							// Post show track details dialog.
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable(this,
										item));
							}
						}
					}

					// Otherwise, use the UriMetadataTask.
					else {
						UriMetadataTask metadataTask = new UriMetadataTask(
								metadataCallback);
						this.loadingTask = metadataTask;
						metadataTask.execute(item.getUri());
					}
				}
			} else {
				// No item to get info for, so post the error runnable.
				if (handler != null) {
					// Without an item, an error runnable is posted.
					handler.post(new ErrorToastRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu shuffleMenu = item.getSubMenu();
			if (shuffleMenu != null) {
				// Use shuffle mode.
				//
				int menuId;
				PlaylistMode playlistMode = getPlaylistMode();
				switch (playlistMode) {
				case SEQUENTIAL:
					menuId = R.id.shuffle_mode_off;
					break;
				case SHUFFLE:
				// SHUFFLE and any unknown mode check the "on" item.
				default:
					menuId = R.id.shuffle_mode_on;
					break;
				}
				MenuItem menuItem = shuffleMenu.findItem(menuId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		// Set repeat mode.
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu repeatMenu = item.getSubMenu();
			if (repeatMenu != null) {
				int menuId;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					menuId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuId = R.id.repeat_mode_all;
					break;
				default:
					menuId = R.id.repeat_mode_off;
					break;
				}

				MenuItem menuItem = repeatMenu.findItem(menuId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed. EXPANDED triggers a new expansion, SAVED
		// reloads with a 24-hour age limit, and other statuses do nothing.
		if (playlistExpandable) {
			LifecycleHelper.restartSession();

			PlaylistStatus playlistStatus = Audio35519_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restore the list state in onResume.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied here rather than in onRestoreInstanceState, then cleared so it is used only
		// once.
		if (this.listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set the flag to indicate this activity instance is being retained.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state is also kept in the field, so a later onResume restores it too.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Written only when a fetch is pending. onCreate reads the missing key as null.
		if (this.currentItem != null) {
			outState.putParcelable("GettingTrackInfo", this.currentItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is captured only while the dialog is showing. Otherwise the key is
		// omitted and onCreate reads 0.
		if (showingTrackInfo && (this.trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Notify the lifecycle helper.
		LifecycleHelper.onActivityStarted(this);

		ActionBar supportActionBar = getSupportActionBar();
		int selectedAction = activityIndex;
		if (supportActionBar != null) {
			// Selects this activity's entry in the navigation list. onCreate's assertion
			// guarantees the index is not -1.
			supportActionBar.setSelectedNavigationItem(selectedAction);
		}

		playerType = PodcastPreferences.getPlayerType(this);

		// The cache service is bound while the screen is started, before the audio service, whose
		// connection starts the cache refresh.
		if (!cacheServiceConnected) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		// If the service isn't already connected and it isn't in the process of
		// binding, then bind to the audio service.
		if ((!serviceConnected) && (!serviceBinding)) {
			// Set before binding so a repeated onStart before the connection arrives does not bind
			// twice.
			serviceBinding = true;

			Intent intent = new Intent("com.tordarex.ringtones.sounds.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.tordarex.ringtones.sounds.extra.PLAYER_TYPE", 0);
			// BIND_AUTO_CREATE creates the service if it is not already running.
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// If the audio service receiver is null then create the intent filter
		// for the broadcast intents the receiver will receive and register
		// the receiver.
		if (audioServiceReceiver == null) {
			// Each receiver is registered only while its field is null. onStop unregisters it and
			// nulls the field, so each start registers it exactly once.
			IntentFilter filter = new IntentFilter(
					"com.tordarex.ringtones.sounds.broadcast.STATE_CHANGED");
			filter.addAction("com.tordarex.ringtones.sounds.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.tordarex.ringtones.sounds.broadcast.POSITION_CHANGED");
			filter.addAction("com.tordarex.ringtones.sounds.broadcast.TRACK_CHANGED");
			filter.addAction("com.tordarex.ringtones.sounds.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");

			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		// If the set ringtone receiver is null then create the intent filter
		// for the broadcast intents the receiver will receive and register
		// the receiver.
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.tordarex.ringtones.sounds.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.tordarex.ringtones.sounds.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.tordarex.ringtones.sounds.Audio35519.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver(
					this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Downloads asked for with autoplay play once they are in the cache.
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.tordarex.ringtones.sounds.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.tordarex.ringtones.sounds.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		// Update the controls.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist unless the playlist manager is saving or
		// expanding it.
		if (playlistExpandable && !Audio35519_PlaylistManager.isSavingOrExpanding(this)) {
			// Skipped while the manager is already saving or expanding.
			this.savePlaylist();
		}

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		// Unbind from the audio service.
		if (serviceConnected) {
			// Unbinds only after the connection arrived.
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (cacheServiceConnected) {
			unbindService(cacheServiceConnection);
			cacheServiceConnected = false;
			audioCacheService = null;
		}

		// If the audio service receiver is not null, then unregister it and
		// dump the reference.
		//
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		// If the set ringtone receiver is not null, then unregister it and
		// dump the reference.
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		// The cached views are dropped, so they are looked up again on the next start.
		this.trackTitleView = null;
		this.seekBar = null;

		// This also clears startProgressWhenReady, so the next menu creation does not restart
		// progress.
		hideRefreshProgress();
		
		LifecycleHelper.stopSession();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Starts the pass that brings the cache entries in line with storage and playback.
	 */
	void refreshCacheState() {
		if (pendingTask != null) {
			pendingTask.cancel(true);
		}
		pendingTask = new CacheRefreshTask();
		pendingTask.audio = this;
		pendingTask.execute();
	}

	// selectTrack keeps the playlist's own current track for this index.
	static final int CURRENT_TRACK = -1;
}
