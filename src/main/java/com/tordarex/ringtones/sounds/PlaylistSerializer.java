package com.tordarex.ringtones.sounds;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a playlist to its JSON file with the time it was saved, and reads it back. The playlist
 * manager compares savedTimestamp with the maximum age it was given.
 */
public class PlaylistSerializer {
	volatile TaskState state = TaskState.PENDING;
	String id;
	long savedTimestamp;
	JSONObject json;
	private Playlist playlist;

	public PlaylistSerializer() {
	}

	public PlaylistSerializer(Playlist playlist) {
		this.playlist = playlist;
		this.id = playlist.getId();
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	/**
	 * Reads the named file of the app's private files. A missing file throws
	 * FileNotFoundException; a file that is no playlist leaves the state ERROR.
	 */
	public void load(Context context, String filename) throws IOException {
		if (isCancelled()) {
			return;
		}
		state = TaskState.RUNNING;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		SetRingtoneService.copy(context.openFileInput(filename), bytes);
		if (isCancelled()) {
			return;
		}
		try {
			json = new JSONObject(bytes.toString("UTF-8"));
			id = json.getString("id");
			savedTimestamp = json.getLong("savedTimestamp");
			state = TaskState.DONE;
		} catch (JSONException e) {
			e.printStackTrace();
			state = TaskState.ERROR;
		}
	}

	/**
	 * Writes the playlist with the present time as its saved timestamp.
	 */
	public void save(DataOutputStream out) throws IOException {
		try {
			savedTimestamp = System.currentTimeMillis();
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.items) {
				tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription())
						.put("type", item.getType().name().toLowerCase()).put("album", item.getAlbum())
						.put("artist", item.getArtist()).put("year", item.getYear()));
			}
			json = new JSONObject().put("id", playlist.getId()).put("owner", playlist.ownerClass)
					.put("name", playlist.getName()).put("type", playlist.type.name())
					.put("playlistMode", playlist.getPlaylistMode().name())
					.put("repeatMode", playlist.getRepeatMode().name())
					.put("startIndex", playlist.getStartIndex())
					.put("currentTrack", playlist.getCurrentTrackIndex())
					.put("savedTimestamp", savedTimestamp).put("items", tracks);
			out.write(json.toString(2).getBytes("UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
