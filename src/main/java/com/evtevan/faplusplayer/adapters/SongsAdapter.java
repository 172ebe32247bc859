/*
 * Shows songs with their title, artist, length and album art, and marks the one the player is
 * currently playing. A tap sends the ids of the whole list to MusicPlayer.playAll, starting at the
 * tapped row, so list order is play order. After that the adapter redraws to move the playing mark
 * and tells the optional listener. The fast scroller's bubble shows the first letter of the title,
 * or "#" for a digit.
 */
package com.evtevan.faplusplayer.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtevan.faplusplayer.MusicPlayer;
import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.fragments.SongsFragment;
import com.evtevan.faplusplayer.models.Song;
import com.evtevan.faplusplayer.utils.Utils;
import com.evtevan.faplusplayer.widgets.BubbleTextGetter;
import com.evtevan.faplusplayer.widgets.MusicVisualizer;

import java.util.List;

/**
 * The Songs tab's list. A tap plays the whole list from that song and tells the listener.
 */
public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.ItemHolder> implements BubbleTextGetter {
    /**
     * May be null; getItemCount then returns 0 and getSongIds an empty array.
     */
    private List<Song> arraylist;
    private Activity mContext;
    private SongsFragment.OnChildFragmentInteractionListener mListener;

    public SongsAdapter(Activity context, List<Song> arraylist,
                        SongsFragment.OnChildFragmentInteractionListener listener) {
        this.mContext = context;
        this.arraylist = arraylist;
        this.mListener = listener;
    }

    public List<Song> getArraylist() {
        return arraylist;
    }

    /** Swaps the list; the caller notifies. */
    public void updateDataSet(List<Song> arraylist) {
        this.arraylist = arraylist;
    }

    /**
     * Ids in list order, so index i of the array is row i; this is what lets playAll start at the
     * tapped position.
     */
    public long[] getSongIds() {
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int position) {
        Song localItem = arraylist.get(position);
        itemHolder.title.setText(localItem.title);
        itemHolder.artist.setText(localItem.artistName);
        // Duration is stored in milliseconds and shown in seconds; 215000 becomes 215 before
        // formatting.
        itemHolder.trackTimerTextView.setText(Utils.makeShortTimeString(mContext, localItem.duration / 1000));

        // The placeholder goes in first so a recycled row does not show the previous song's art
        // while the new image loads; failed loads fall back to it as well.
        itemHolder.albumArt.setImageResource(R.drawable.ic_empty_music2);
        ImageLoader.getInstance().displayImage(Utils.getAlbumArtUri(localItem.albumId).toString(), itemHolder.albumArt,
                new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.ic_empty_music2).build());

        // A row counts as playing only when it is the current audio id and playback is running; a
        // paused current song looks like any other row.
        boolean playing = MusicPlayer.getCurrentAudioId() == localItem.id && MusicPlayer.isPlaying();
        if (playing) {
            // The color is set only when the visualizer will be shown.
            itemHolder.visualizer.setColor(Color.parseColor("#CE1825"));
        }
        // Each of these is set in both cases because holders are reused between rows.
        itemHolder.visualizer.setVisibility(playing ? View.VISIBLE : View.GONE);
        itemHolder.trackItemPlayView.setVisibility(playing ? View.GONE : View.VISIBLE);
        itemHolder.itemView.setBackgroundColor(mContext.getResources().getColor(playing ? R.color.black : R.color.track_bg));
    }

    @Override
    public int getItemCount() {
        return arraylist != null ? arraylist.size() : 0;
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // An empty list or empty title gives an empty bubble.
        if (arraylist == null || arraylist.size() == 0 || arraylist.get(pos).title.isEmpty())
            return "";
        char ch = arraylist.get(pos).title.charAt(0);
        // Only the first character is used, with its case kept: "3 Doors" gives "#" and "abc"
        // gives "a".
        return Character.isDigit(ch) ? "#" : Character.toString(ch);
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title, artist, trackTimerTextView;
        protected ImageView albumArt, trackItemPlayView;
        protected MusicVisualizer visualizer;

        public ItemHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.song_title);
            artist = (TextView) view.findViewById(R.id.song_artist);
            trackTimerTextView = (TextView) view.findViewById(R.id.trackTimerTextView);
            albumArt = (ImageView) view.findViewById(R.id.albumArt);
            trackItemPlayView = (ImageView) view.findViewById(R.id.trackItemPlayView);
            visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);
            // this list has no row menu
            view.findViewById(R.id.popup_menu_frame).setVisibility(View.GONE);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The whole current list is queued with the tapped position as the start index.
            MusicPlayer.playAll(mContext, getSongIds(), position, -1, Utils.IdType.NA, false);
            // Redraws every row so the playing mark moves to the tapped song straight away.
            notifyDataSetChanged();
            if (mListener != null) {
                // The listener is optional and receives a message built from the tapped song's
                // title.
                mListener.messageFromChildToParent("Song played: " + arraylist.get(position).title);
            }
        }
    }
}
