/*
 * Plays the tracks of a Playlist handed over through the binder, using a single MediaPlayer at a
 * time. Start intents carry PLAY, PAUSE, STOP, PREV and NEXT actions, and MediaPlayer and audio
 * focus callbacks drive the rest. A track is prepared asynchronously and starts in onPrepared only
 * if focus is granted. Every state change goes through setState, which copies it into the playlist
 * and broadcasts it. setPlaylist must have been called before play can do anything, since play
 * returns early on a null or empty playlist.
 */
package com.tordarex.ringtones.sounds;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the playlist it is handed through a MediaPlayer. It is started with the actions below and
 * bound by the screen, and it tells what it does through the broadcasts the screen's
 * AudioServiceReceiver registers for.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusCallback {
	private static final String ACTION = "com.tordarex.ringtones.sounds.audio.action.";
	private static final String BROADCAST = "com.tordarex.ringtones.sounds.broadcast.";
	private static final String EXTRA = "com.tordarex.ringtones.sounds.extra.";

	private Playlist playlist;
	/**
	 * Used by getRepeatMode only while no playlist is set.
	 */
	private RepeatMode repeatMode = RepeatMode.OFF;
	private MediaPlayer mediaPlayer;
	private PlaybackState state = PlaybackState.Stopped;
	private AudioItem currentItem;
	private AudioFocusHelper audioFocusHelper;
	/**
	 * Set by STOP and cleared by PLAY, so regaining focus does not restart audio the user stopped.
	 */
	private boolean keepStopped;
	/**
	 * True only while playback is paused because focus was lost, not because the user paused it.
	 */
	private boolean pausedForFocus;
	private int playerType;

	@Override
	public void onCreate() {
		super.onCreate();
		audioFocusHelper = new AudioFocusHelper(this, this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new AudioCacheBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = (intent != null) ? intent.getAction() : null;
		if (action != null) {
			// The old value is the default, so an intent without PLAYER_TYPE keeps the last one;
			// it goes out with each STATE_CHANGED.
			playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
			if (action.equals(getPlayAction())) {
				keepStopped = false;
				int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
				// For example, paused on track 2: PLAY with index -1 or 2 resumes in place, while
				// PLAY with index 3 calls play(3) and prepares that track from the start.
				if ((state == PlaybackState.Paused) && ((index == -1) || (playlist == null)
						|| (index == playlist.getCurrentTrackIndex()))) {
					resume();
				} else {
					play(index);
				}
			} else if (action.equals(getPauseAction())) {
				pause();
			} else if (action.equals(getStopAction())) {
				keepStopped = true;
				stop();
			} else if (action.equals(getPrevAction())) {
				// When the playlist cannot move back, nothing is played and the state is
				// unchanged.
				if ((playlist != null) && playlist.movePrevious()) {
					play(playlist.getCurrentTrackIndex());
				}
			} else if (action.equals(getNextAction())) {
				// MANUAL is passed here, while onCompletion passes TRACK_ENDED.
				if ((playlist != null) && playlist.moveNext(TrackAdvanceReason.MANUAL)) {
					play(playlist.getCurrentTrackIndex());
				}
			}
		}
		// A null intent is handled above, so no action is taken if one arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		audioFocusHelper.abandonFocus();
		super.onDestroy();
	}

	public String getPlayAction() {
		return ACTION + "PLAY";
	}

	public String getPauseAction() {
		return ACTION + "PAUSE";
	}

	public String getStopAction() {
		return ACTION + "STOP";
	}

	public String getPrevAction() {
		return ACTION + "PREV";
	}

	public String getNextAction() {
		return ACTION + "NEXT";
	}

	/**
	 * Plays the track at index, or the playlist's current track (the first if none) for -1.
	 */
	private void play(int index) {
		if ((playlist == null) || (playlist.size() == 0)) {
			return;
		}
		// An invalid index such as -1 keeps the playlist's current track, and falls back to track
		// 0 only when there is no current track.
		if (playlist.isValidIndex(index)) {
			playlist.setCurrentTrackIndex(index);
		} else if (playlist.getCurrentItem() == null) {
			playlist.setCurrentTrackIndex(0);
		}
		AudioItem item = playlist.getCurrentItem();
		// The old player is released before the new one is made, so at most one exists.
		releasePlayer();
		currentItem = item;
		pausedForFocus = false;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			if (item.isAsset()) {
				// The asset path is built as the screen builds it for track info.
				String fileName = item.getUri();
				String audioFolder = playlist.getAudioFolder();
				if ((audioFolder != null) && !"".equals(audioFolder)) {
					fileName = audioFolder + "/" + fileName;
				}
				AssetFileDescriptor descriptor = getAssets().openFd(fileName);
				// An asset lies inside the package at an offset, so the descriptor's offset and
				// length are passed; it can be closed once setDataSource has used it.
				mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
						descriptor.getStartOffset(), descriptor.getLength());
				descriptor.close();
			} else {
				mediaPlayer.setDataSource(item.getUri());
			}
			// Preparing, the title and TRACK_CHANGED are broadcast before prepareAsync, so the
			// screen resets its controls before onPrepared can report Playing.
			setState(PlaybackState.Preparing);
			sendNowPlayingText();
			sendBroadcast(newBroadcast("TRACK_CHANGED"));
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			fail("Unable to play " + item.getTitle() + ": " + e.getMessage());
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// Ignores callbacks from a player that play or releasePlayer has already replaced.
		if (player == mediaPlayer) {
			if (audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
				player.start();
				setState(PlaybackState.Playing);
			} else {
				// Focus was refused, so the player stays prepared but is not started; a later PLAY
				// with the same or no index resumes it.
				setState(PlaybackState.Paused);
			}
		}
	}

	/**
	 * At a track's end the playlist moves on by its repeat and playlist modes, or playback stops.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		if ((playlist != null) && playlist.moveNext(TrackAdvanceReason.TRACK_ENDED)) {
			play(playlist.getCurrentTrackIndex());
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		fail("Unable to play " + ((currentItem != null) ? currentItem.getTitle() : "")
				+ " (error " + what + ", " + extra + ")");
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void fail(String message) {
		releasePlayer();
		// The player is released before Stopped is broadcast, so getDuration and
		// getCurrentPosition return -1 from then on.
		setState(PlaybackState.Stopped);
		Intent intent = newBroadcast("ERROR");
		intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}

	private void pause() {
		// Pausing in any state other than Playing does nothing.
		if (state == PlaybackState.Playing) {
			mediaPlayer.pause();
			setState(PlaybackState.Paused);
		}
	}

	private void resume() {
		if ((state == PlaybackState.Paused) && (mediaPlayer != null)) {
			pausedForFocus = false;
			mediaPlayer.start();
			setState(PlaybackState.Playing);
		}
	}

	private void stop() {
		releasePlayer();
		pausedForFocus = false;
		audioFocusHelper.abandonFocus();
		setState(PlaybackState.Stopped);
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onFocusLost(boolean mayDuck) {
		if (state == PlaybackState.Playing) {
			if (mayDuck) {
				// A transient loss that allows ducking lowers the volume to 20% rather than
				// pausing.
				mediaPlayer.setVolume(0.2f, 0.2f);
			} else {
				pause();
				// The flag is set after pause, which leaves the flag alone, so onFocusGained can
				// tell this pause from a user pause.
				pausedForFocus = true;
			}
		}
	}

	@Override
	public void onFocusGained() {
		if (mediaPlayer != null) {
			// Undoes any ducking, even when playback was never paused.
			mediaPlayer.setVolume(1.0f, 1.0f);
		}
		// Resumes only a pause caused by focus loss, and never after a STOP.
		if (pausedForFocus && !keepStopped) {
			resume();
		}
	}

	private void setState(PlaybackState newState) {
		state = newState;
		if (playlist != null) {
			// The playlist is kept in step so that a screen reading it sees the same state.
			playlist.setPlayerState(newState);
		}
		Intent intent = newBroadcast("STATE_CHANGED");
		intent.putExtra(EXTRA + "STATE", newState.name());
		intent.putExtra(EXTRA + "PLAYER_TYPE", playerType);
		sendBroadcast(intent);
	}

	private void sendNowPlayingText() {
		Intent intent = newBroadcast("NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText());
		sendBroadcast(intent);
	}

	private Intent newBroadcast(String name) {
		Intent intent = new Intent(BROADCAST + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	public PlaybackState getState() {
		return state;
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	public boolean hasMediaPlayer() {
		return mediaPlayer != null;
	}

	/**
	 * True while the current track plays from its URI rather than from the app's assets.
	 */
	public boolean isStreaming() {
		return hasMediaPlayer() && (currentItem != null) && !currentItem.isAsset();
	}

	private boolean isPrepared() {
		// Only a prepared player can report its duration or position or seek, so Preparing and
		// Stopped count as unprepared.
		return (state == PlaybackState.Playing) || (state == PlaybackState.Paused);
	}

	/**
	 * @return The duration in milliseconds, or -1 while unknown.
	 */
	public int getDuration() {
		return (hasMediaPlayer() && isPrepared()) ? mediaPlayer.getDuration() : -1;
	}

	/**
	 * @return The position in milliseconds, or -1 while unknown.
	 */
	public int getCurrentPosition() {
		return (hasMediaPlayer() && isPrepared()) ? mediaPlayer.getCurrentPosition() : -1;
	}

	public void seekTo(int position) {
		if (hasMediaPlayer() && isPrepared()) {
			mediaPlayer.seekTo(position);
			Intent intent = newBroadcast("POSITION_CHANGED");
			intent.putExtra(EXTRA + "SEEK_POSITION", position);
			sendBroadcast(intent);
		}
	}

	public void setPosition(int position) {
		seekTo(position);
	}

	/**
	 * A stopped service stays stopped when focus comes back until play clears this.
	 */
	public void setKeepStopped(boolean keepStopped) {
		this.keepStopped = keepStopped;
	}

	/**
	 * Makes the track at index current while nothing plays; -1 keeps the playlist's own.
	 */
	public void selectTrack(int index) {
		// While a player exists, the current track is left as it is.
		if ((playlist != null) && !hasMediaPlayer() && playlist.isValidIndex(index)) {
			playlist.setCurrentTrackIndex(index);
		}
	}

	public String getNowPlayingText() {
		return (currentItem != null) ? currentItem.getTitle() : "";
	}

	public AudioItem getCurrentItem() {
		// Before anything has played, falls back to the playlist's current track.
		return (currentItem != null) ? currentItem
				: ((playlist != null) ? playlist.getCurrentItem() : null);
	}

	public RepeatMode getRepeatMode() {
		return (playlist != null) ? playlist.getRepeatMode() : repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public PlaylistMode getPlaylistMode() {
		// SEQUENTIAL is reported while no playlist is set.
		return (playlist != null) ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * After a hand-over, points the playlist's current track at the track that plays, and gives
	 * it the player's state.
	 */
	public void refreshPlaylist() {
		if (playlist != null) {
			if (hasMediaPlayer() && (currentItem != null)) {
				// Matches the playing item in the new playlist; when it is not there, the playlist
				// keeps its own current track.
				int index = playlist.indexOf(currentItem);
				if (index != -1) {
					playlist.setCurrentTrackIndex(index);
				}
			}
			playlist.setPlayerState(state);
		}
	}
}
