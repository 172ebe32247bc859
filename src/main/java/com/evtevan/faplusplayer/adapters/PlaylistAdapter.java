/*
 * Lists playlists and opens the tapped one in PlaylistDetailActivity. A row's type comes from its
 * id alone: negative ids are smart playlists whose type equals their id, and any other id is a
 * user playlist of type 0. The same type decides whether a row shows a song count and is sent as
 * an extra, along with the id and name, so the detail screen can choose how it loads songs.
 */
package com.evtevan.faplusplayer.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.activities.PlaylistDetailActivity;
import com.evtevan.faplusplayer.models.Playlist;

import java.util.List;

/**
 * The Playlists tab's list. Rows with the ids -3 (Last added), -2 (Recently played) and -1 (Top
 * tracks) are the smart playlists, of that type; every other row is a user playlist, type 0. A tap
 * opens PlaylistDetailActivity with the extras below.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ItemHolder> {
    /**
     * These keys match the extras PlaylistDetailActivity reads.
     */
    public static final String EXTRA_PLAYLIST_ID = "playlist_id";
    public static final String EXTRA_PLAYLIST_NAME = "playlist_name";
    public static final String EXTRA_PLAYLIST_TYPE = "playlist_type";

    private List<Playlist> arraylist;
    private Activity mContext;

    public PlaylistAdapter(Activity context, List<Playlist> arraylist) {
        this.mContext = context;
        this.arraylist = arraylist;
    }

    public List<Playlist> getArraylist() {
        return arraylist;
    }

    /** Swaps the list; the caller notifies. */
    public void updateDataSet(List<Playlist> arraylist) {
        this.arraylist = arraylist;
    }

    /** -3, -2 or -1 for the smart playlists, 0 for a user playlist. */
    public static int getPlaylistType(Playlist playlist) {
        // A negative id is cast straight to int as the type: id -2 gives -2, while id 57 gives 0.
        return playlist.id < 0 ? (int) playlist.id : 0;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Playlist playlist = arraylist.get(position);
        holder.name.setText(playlist.name);
        // Only user playlists show a count; smart playlists hide the field.
        if (getPlaylistType(playlist) == 0) {
            // The count is passed twice: once to pick the plural form and once to fill in the
            // number.
            holder.songCount.setText(mContext.getResources().getQuantityString(R.plurals.Nsongs,
                    playlist.songCount, playlist.songCount));
            holder.songCount.setVisibility(View.VISIBLE);
        } else {
            // Both branches set the visibility, because a recycled holder may still carry the
            // other kind of row's state.
            holder.songCount.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return arraylist != null ? arraylist.size() : 0;
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView name, songCount;

        public ItemHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.playlistName);
            songCount = (TextView) view.findViewById(R.id.playlistSongCount);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A row that is being removed has no position, so the tap does nothing.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Playlist playlist = arraylist.get(position);
            Intent intent = new Intent(mContext, PlaylistDetailActivity.class);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            intent.putExtra(EXTRA_PLAYLIST_NAME, playlist.name);
            // The type is derived again from the id, by the same rule that chose the row's look.
            intent.putExtra(EXTRA_PLAYLIST_TYPE, getPlaylistType(playlist));
            mContext.startActivity(intent);
        }
    }
}
