package com.tordarex.ringtones.sounds;

import android.content.Context;

import java.io.IOException;

/**
 * Builds a playlist: from the track arrays the playlist manager hands it (addTracks), or, with a
 * context and no tracks added, from the files of the playlist's asset folder.
 */
public class PlaylistBuilder {
	private final Playlist playlist = new Playlist();
	private Context context;
	private volatile TaskState state = TaskState.PENDING;

	public PlaylistBuilder(Context context) {
		this.context = context;
	}

	/**
	 * @param id The playlist's id, its asset folder.
	 * @param activityClassName The owner class of the playlist.
	 */
	public PlaylistBuilder(String id, String activityClassName) {
		setPath(id);
		setOwnerClass(activityClassName);
	}

	public PlaylistBuilder setPath(String path) {
		playlist.id = path;
		return this;
	}

	public PlaylistBuilder setContext(Context context) {
		this.context = context;
		return this;
	}

	public PlaylistBuilder setType(PlaylistType type) {
		playlist.type = type;
		return this;
	}

	public PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
		playlist.playlistMode = mode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode mode) {
		playlist.repeatMode = mode;
		return this;
	}

	public PlaylistBuilder setOwnerClass(String className) {
		playlist.ownerClass = className;
		return this;
	}

	public PlaylistBuilder setName(String name) {
		playlist.name = name;
		return this;
	}

	public PlaylistBuilder setStartIndex(int index) {
		playlist.startIndex = index;
		return this;
	}

	/**
	 * Adds one track per file name; the title, description and type of the same index go with
	 * it, where given.
	 */
	public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions,
			String[] types) {
		for (int i = 0; i < files.length; i++) {
			String type = (i < types.length) ? types[i] : "asset";
			playlist.items.add(new AudioItem(files[i], (i < titles.length) ? titles[i] : files[i],
					(i < descriptions.length) ? descriptions[i] : "",
					AudioItem.Type.valueOf(type.toUpperCase())));
		}
		return this;
	}

	public String getId() {
		return playlist.id;
	}

	public void cancel() {
		state = TaskState.CANCELLED;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	/**
	 * @return The playlist, or null when the build was cancelled or its asset folder can't be
	 *         read.
	 */
	public Playlist build() {
		if (isCancelled()) {
			return null;
		}
		state = TaskState.RUNNING;
		if (playlist.items.isEmpty() && (context != null)) {
			try {
				for (String file : context.getAssets().list(playlist.id)) {
					int dot = file.lastIndexOf('.');
					playlist.items.add(new AudioItem(file, (dot > 0) ? file.substring(0, dot) : file,
							"", AudioItem.Type.ASSET));
				}
			} catch (IOException e) {
				e.printStackTrace();
				state = TaskState.ERROR;
				return null;
			}
		}
		if (isCancelled()) {
			return null;
		}
		playlist.setCurrentTrackIndex(playlist.startIndex);
		if (playlist.playlistMode == PlaylistMode.SHUFFLE) {
			playlist.shuffle();
		}
		state = TaskState.DONE;
		return playlist;
	}
}
