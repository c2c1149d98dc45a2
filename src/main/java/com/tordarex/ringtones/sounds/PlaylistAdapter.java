/*
 * Adapts a Playlist to list rows, reading each track's title, description and current-track flag
 * from it in getView. setPlaylist swaps the playlist and notifies the list to redraw, and a null
 * playlist shows an empty list. Rows are recycled through a ViewHolder kept in each view's tag, so
 * the three child views are looked up once per inflated row.
 */
package com.tordarex.ringtones.sounds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the tracks of a playlist, a row each: the title, the description under it and a mark on
 * the current track.
 */
public class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (playlist != null) ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (playlist != null) ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change meaning when the playlist is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.audio_list_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AudioItem item = playlist.getItem(position);
		holder.title.setText(item.getTitle());
		holder.subtitle.setText(item.getDescription());
		// INVISIBLE rather than GONE keeps the icon's space in every row.
		holder.icon.setVisibility(playlist.isCurrentTrack(position) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
