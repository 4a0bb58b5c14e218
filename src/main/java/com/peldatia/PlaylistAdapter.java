/*
 * List adapter over a Playlist whose rows are built from a given layout and recycled; each row
 * reads the playlist's current index and state when bound, so a change shows once the list is
 * redrawn, which setPlaylist forces.
 */
package com.peldatia;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A row for each track of a playlist, from the screen's row layout: its title and description,
 * the current track's title in bold, and a play mark on the track being played.
 */
class PlaylistAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int rowLayout;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist shows as an empty list.
		return (playlist != null) ? playlist.size() : 0;
	}

	@Override
	public AudioItem getItem(int position) {
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions.
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null) {
			// Inflates only when the list has no row to reuse; the layout must hold row_title,
			// row_description and row_playing.
			row = inflater.inflate(rowLayout, parent, false);
		}
		AudioItem item = getItem(position);
		boolean current = playlist.isCurrentIndex(position);
		boolean playing = current && ((playlist.getState() == PlaybackState.Playing) || (playlist.getState() == PlaybackState.Preparing));
		TextView title = (TextView)row.findViewById(R.id.row_title);
		// An empty or null title falls back to the URI.
		title.setText(((item.getTitle() != null) && (item.getTitle().length() > 0)) ? item.getTitle() : item.getUri());
		title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		((TextView)row.findViewById(R.id.row_description)).setText(item.getDescription());
		// INVISIBLE rather than GONE keeps the mark's space, so titles line up across rows.
		row.findViewById(R.id.row_playing).setVisibility(playing ? View.VISIBLE : View.INVISIBLE);
		return row;
	}
}
