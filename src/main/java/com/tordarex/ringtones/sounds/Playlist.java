package com.tordarex.ringtones.sounds;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list of tracks with its current track, its play order and its repeat mode. The id is the
 * path of the playlist's audio folder under the assets.
 */
public class Playlist implements Parcelable {
	String id = "";
	String ownerClass = "";
	String name = "";
	PlaylistType type = PlaylistType.AUTOMATIC;
	PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	PlaybackState playerState = PlaybackState.Stopped;
	int startIndex = -1;
	int currentTrackIndex = -1;
	final List<AudioItem> items = new ArrayList<AudioItem>();
	/** The shuffle order: the track indexes in play order, or null while none was made. */
	int[] order;

	Playlist() {
	}

	/**
	 * Makes the playlist a serializer has read from its file.
	 */
	Playlist(PlaylistSerializer serializer, Context context) {
		JSONObject json = serializer.json;
		id = serializer.id;
		ownerClass = json.optString("owner");
		name = json.optString("name");
		type = PlaylistType.valueOf(json.optString("type", type.name()));
		playlistMode = PlaylistMode.valueOf(json.optString("playlistMode", playlistMode.name()));
		repeatMode = RepeatMode.valueOf(json.optString("repeatMode", repeatMode.name()));
		startIndex = json.optInt("startIndex", -1);
		JSONArray tracks = json.optJSONArray("items");
		for (int i = 0; (tracks != null) && (i < tracks.length()); i++) {
			JSONObject track = tracks.optJSONObject(i);
			AudioItem item = new AudioItem(track.optString("uri"), track.optString("title"),
					track.optString("description"),
					AudioItem.Type.valueOf(track.optString("type", "asset").toUpperCase()));
			item.album = track.optString("album");
			item.artist = track.optString("artist");
			item.year = track.optString("year");
			items.add(item);
		}
		currentTrackIndex = json.optInt("currentTrack", startIndex);
		if (!isValidIndex(currentTrackIndex)) {
			currentTrackIndex = -1;
		}
		if (playlistMode == PlaylistMode.SHUFFLE) {
			shuffle();
		}
	}

	/**
	 * Nothing in a playlist's static state can go wrong, so there is nothing to check.
	 */
	static void validate() {
	}

	/**
	 * A playlist is expanded by the playlist manager when the app holds the track arrays of its
	 * screen (for example Audio35519_track_files); otherwise it is built from its asset folder.
	 */
	static boolean isExpandable(Context context) {
		return context.getResources().getIdentifier(
				context.getClass().getSimpleName() + "_track_files", "array",
				context.getPackageName()) != 0;
	}

	public String getId() {
		return id;
	}

	public String getActivityClassName() {
		return ownerClass;
	}

	public String getName() {
		return name;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public String getAudioFolder() {
		return id;
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return (index >= 0) && (index < items.size());
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getUri(int index) {
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	public int getCurrentTrackIndex() {
		return currentTrackIndex;
	}

	public void setCurrentTrackIndex(int index) {
		currentTrackIndex = isValidIndex(index) ? index : -1;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentTrackIndex);
	}

	public boolean isCurrentTrack(int index) {
		return (index != -1) && (index == currentTrackIndex);
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (AudioItem.isSame(items.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public PlaybackState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlaybackState state) {
		playerState = state;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	/**
	 * Switching to SHUFFLE makes a shuffle order if the playlist has none yet.
	 */
	public void setPlaylistMode(PlaylistMode mode) {
		playlistMode = mode;
		if ((mode == PlaylistMode.SHUFFLE) && (order == null)) {
			shuffle();
		}
	}

	/**
	 * Makes a new random play order that starts at the current track, so that a round from it
	 * plays each track once.
	 */
	public void shuffle() {
		List<Integer> indexes = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			indexes.add(i);
		}
		Collections.shuffle(indexes);
		if (isValidIndex(currentTrackIndex)) {
			indexes.remove(Integer.valueOf(currentTrackIndex));
			indexes.add(0, currentTrackIndex);
		}
		order = new int[indexes.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = indexes.get(i);
		}
	}

	public boolean sharesShuffleOrder(Playlist other) {
		return (other != null) && (order != null) && Arrays.equals(order, other.order);
	}

	private int trackAt(int position) {
		return ((playlistMode == PlaylistMode.SHUFFLE) && (order != null)) ? order[position] : position;
	}

	private int positionOf(int index) {
		for (int position = 0; position < items.size(); position++) {
			if (trackAt(position) == index) {
				return position;
			}
		}
		return -1;
	}

	/**
	 * Moves to the next track in play order. At a track's end ONE_TRACK keeps the same track; past
	 * the last track only ALL_TRACKS goes round to the first.
	 *
	 * @return false when there is no next track; the current track then stays.
	 */
	public boolean moveNext(TrackAdvanceReason reason) {
		if (items.isEmpty()) {
			return false;
		}
		if ((reason == TrackAdvanceReason.TRACK_ENDED) && (repeatMode == RepeatMode.ONE_TRACK)
				&& isValidIndex(currentTrackIndex)) {
			return true;
		}
		int position = positionOf(currentTrackIndex) + 1;
		if (position >= items.size()) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = 0;
		}
		currentTrackIndex = trackAt(position);
		return true;
	}

	/**
	 * Moves to the previous track in play order; before the first only ALL_TRACKS goes round.
	 */
	public boolean movePrevious() {
		if (items.isEmpty()) {
			return false;
		}
		int position = positionOf(currentTrackIndex) - 1;
		if (position < 0) {
			if ((repeatMode != RepeatMode.ALL_TRACKS) && isValidIndex(currentTrackIndex)) {
				return false;
			}
			position = items.size() - 1;
		}
		currentTrackIndex = trackAt(position);
		return true;
	}

	/**
	 * The same playlist: the same id for the same owner.
	 */
	public boolean isSamePlaylist(Playlist other) {
		return (other != null) && id.equals(other.id) && ownerClass.equals(other.ownerClass);
	}

	public boolean hasSameItems(Playlist other) {
		if ((other == null) || (other.size() != size())) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!AudioItem.isSame(items.get(i), other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The same playlist with the same tracks at the same current track.
	 */
	public boolean matches(Playlist other) {
		return isSamePlaylist(other) && hasSameItems(other)
				&& (currentTrackIndex == other.currentTrackIndex);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(ownerClass);
		out.writeString(name);
		out.writeString(type.name());
		out.writeString(playlistMode.name());
		out.writeString(repeatMode.name());
		out.writeString(playerState.name());
		out.writeInt(startIndex);
		out.writeInt(currentTrackIndex);
		out.writeTypedList(items);
		out.writeIntArray(order);
	}

	public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
		@Override
		public Playlist createFromParcel(Parcel in) {
			Playlist playlist = new Playlist();
			playlist.id = in.readString();
			playlist.ownerClass = in.readString();
			playlist.name = in.readString();
			playlist.type = PlaylistType.valueOf(in.readString());
			playlist.playlistMode = PlaylistMode.valueOf(in.readString());
			playlist.repeatMode = RepeatMode.valueOf(in.readString());
			playlist.playerState = PlaybackState.valueOf(in.readString());
			playlist.startIndex = in.readInt();
			playlist.currentTrackIndex = in.readInt();
			in.readTypedList(playlist.items, AudioItem.CREATOR);
			playlist.order = in.createIntArray();
			return playlist;
		}

		@Override
		public Playlist[] newArray(int size) {
			return new Playlist[size];
		}
	};
}
