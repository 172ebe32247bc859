/*
 * Shows the songs of one album as RecyclerView rows inside AlbumSongsActivity. Each row gets its
 * title, artist, duration and album art, and the row of the current audio id is marked by its play
 * state. Tapping a row plays the whole album queue from that song. The overflow icon opens a
 * dialog with play, playlist, tag edit, share, delete, queue and ringtone actions. The adapter
 * keeps songIDs in the same order as arraylist for use as the play queue, and uses albumID to
 * reload the list after a tag edit.
 */
package com.evtevan.faplusplayer.adapters;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtevan.faplusplayer.MusicPlayer;
import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.activities.AlbumSongsActivity;
import com.evtevan.faplusplayer.dataloaders.AlbumSongLoader;
import com.evtevan.faplusplayer.dialogs.AddPlaylistDialog;
import com.evtevan.faplusplayer.dialogs.EditInfoDialog;
import com.evtevan.faplusplayer.inter.OnDismissListener;
import com.evtevan.faplusplayer.models.Song;
import com.evtevan.faplusplayer.utils.Utils;
import com.evtevan.faplusplayer.widgets.MusicVisualizer;

import java.util.List;

public class AlbumSongsAdapter extends RecyclerView.Adapter<AlbumSongsAdapter.ItemHolder> {
    private List<Song> arraylist;
    private AlbumSongsActivity mContext;
    /**
     * Holds the song ids in the same order as arraylist and serves as the queue given to
     * MusicPlayer.playAll; setSongIds replaces it without touching the list, so a caller must keep
     * both orders aligned.
     */
    private long[] songIDs;

    public int currentlyPlayingPosition = -1;
    /**
     * The album reloadSongs queries; the edit-info dismiss callback replaces it when a song's
     * album id changes.
     */
    private long albumID;

    public AlbumSongsAdapter(AlbumSongsActivity context, List<Song> arraylist , long album_id) {
        this.arraylist = arraylist;
        mContext = context;
        // Must follow the assignment of arraylist because getSongIds reads it; a null list yields
        // an empty array since getItemCount returns 0.
        this.songIDs = getSongIds();
        this.albumID = album_id;

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, null);
        return new ItemHolder(v);
    }


    @Override
    public void onBindViewHolder(ItemHolder itemHolder, final int position) {
        // The final position is captured by the overflow listener below, so the dialog acts on
        // whatever song sits at this index when it is tapped.
        Song localItem = arraylist.get(position);

        itemHolder.title.setText(localItem.title);
        itemHolder.artist.setText(localItem.artistName);
        // The duration is divided by 1000 before formatting, so 215000 becomes 215.
        itemHolder.trackTimerTextView.setText(Utils.makeShortTimeString(mContext,localItem.duration/1000));

        // The placeholder is set before the async load so a recycled row does not show the
        // previous song's art while loading; a failed load shows the same drawable.
        itemHolder.albumArt.setImageResource(R.drawable.ic_empty_music2);
        ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
        imageLoader.displayImage(Utils.getAlbumArtUri(localItem.albumId).toString(), itemHolder.albumArt, new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.ic_empty_music2).build());
        // Only the current audio id that is also playing gets the visualizer, a hidden play icon
        // and a black background; a paused current song and all other songs get the play icon and
        // track_bg. Every branch sets all three views so recycled holders never keep an old state.
        if(MusicPlayer.getCurrentAudioId() == localItem.id) {
            if (MusicPlayer.isPlaying()) {
                itemHolder.visualizer.setColor(Color.parseColor("#CE1825"));
                itemHolder.visualizer.setVisibility(View.VISIBLE);

                // findViewById returns null when the inflated layout has no such view, so the play
                // icon is only touched when present.
                if (itemHolder.trackItemPlayView != null) {
                    itemHolder.trackItemPlayView.setVisibility(View.GONE);
                }
                itemHolder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
            } else {
                itemHolder.visualizer.setVisibility(View.GONE);

                if (itemHolder.trackItemPlayView != null) {
                    itemHolder.trackItemPlayView.setVisibility(View.VISIBLE);
                }
                itemHolder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.track_bg));
            }
        }else{
            itemHolder.visualizer.setVisibility(View.GONE);
            if (itemHolder.trackItemPlayView != null) {
                itemHolder.trackItemPlayView.setVisibility(View.VISIBLE);
            }
            itemHolder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.track_bg));
        }

        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("menu_position",""+position);
               showPopUpDialog(position);
            }
        });

    }

    /**
     * Builds a new dialog on each call. Every action reads arraylist at the captured position when
     * tapped, and all but tag editing dismiss the dialog before acting.
     */
    private void showPopUpDialog(final int position){
        final Dialog dialogPopUpMenu = new Dialog(mContext,R.style.Customs_dialog_theme);
        dialogPopUpMenu.setContentView(R.layout.dialog_menu_options_tracks);

        TextView cancelTextView = (TextView) dialogPopUpMenu.findViewById(R.id.cancelTextView);

        RelativeLayout dialog_root_layout =(RelativeLayout)dialogPopUpMenu.findViewById(R.id.dialog_root_layout);
        LinearLayout play_layout =(LinearLayout)dialogPopUpMenu.findViewById(R.id.play_layout);
        LinearLayout addplaylist_layout =(LinearLayout)dialogPopUpMenu.findViewById(R.id.addplaylist_layout);
        LinearLayout edittaginfo_layout =(LinearLayout)dialogPopUpMenu.findViewById(R.id.edittaginfo_layout);
        LinearLayout functionshare_layout =(LinearLayout)dialogPopUpMenu.findViewById(R.id.functionshare_layout);
        LinearLayout delete_layout =(LinearLayout)dialogPopUpMenu.findViewById(R.id.delete_layout);
        LinearLayout playnext_layout =(LinearLayout)dialogPopUpMenu.findViewById(R.id.playnext_layout);
        LinearLayout addtoqueue_layout =(LinearLayout)dialogPopUpMenu.findViewById(R.id.addtoqueue_layout);
        LinearLayout setAsRingtoneLayout =(LinearLayout)dialogPopUpMenu.findViewById(R.id.setAsRingtoneLayout);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
            }
        });
        // Taps on the dialog's root area close it like the cancel button.
        dialog_root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
            }
        });
        play_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // Starts the album queue at this position without the current-track check that a
                // row tap does.
                MusicPlayer.playAll(mContext, songIDs, position, -1, Utils.IdType.NA, false);
            }
        });
        addplaylist_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                Log.i("1.getCurrentAudioId",""+arraylist.get(position).id);
                Log.i("1.getCurrentAlbumId",""+arraylist.get(position).albumId);
                Log.i("1.getCurrentArtistId",""+arraylist.get(position).artistId);
                Log.i("1.getTrackName",""+arraylist.get(position).title);
                Log.i("1.getArtistName",""+arraylist.get(position).artistName);
                Log.i("1.getAlbumName",""+arraylist.get(position).albumName);
                Log.i("1.duration",""+arraylist.get(position).duration);
                Log.i("1.trackNumber",""+arraylist.get(position).trackNumber);
                // The playlist dialog receives the whole Song object, not just its id.
                AddPlaylistDialog.newInstance(arraylist.get(position)).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
            }
        });

        edittaginfo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("adapter song id",arraylist.get(position).id+"\n"+arraylist.get(position).albumId+"\n"+arraylist.get(position).artistId
                +"\n"+arraylist.get(position).albumName+"\n"+arraylist.get(position).duration+"\n"+arraylist.get(position).trackNumber);
                // The edit dialog is shown first and the menu dismissed after; the dismiss
                // listener is attached after show, so it only sees the later dismissal of the edit
                // dialog.
                EditInfoDialog editInfoDialog = EditInfoDialog.newInstance(arraylist.get(position));
                editInfoDialog.show(mContext.getSupportFragmentManager(), "EDIT INFO");
                    dialogPopUpMenu.dismiss();

                editInfoDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog, long album_id,long artist_id) {
                        Log.i("Song","onDismiss Called"+album_id);
                        // An album id of -1 reports the album is unchanged; any other value makes
                        // later reloads query that album and refreshes the activity header for it.
                        if(album_id!=-1) {
                            albumID = album_id;
                            Log.i("album_id_new", "" + albumID);
                            mContext.updatetitleArtist(album_id);
                        }else{
                            Log.i("album_id","not_changed");
                        }
                        // Runs in both branches, so the list is requeried after every edit,
                        // whether or not the album changed.
                        reloadSongs(position);
                    }
                });

            }
        });

        functionshare_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                Utils.shareTrack(mContext, arraylist.get(position).id);
            }
        });

        delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // A one-element id array; the adapter and position are passed on to
                // Utils.showDeleteDialog along with the title.
                long[] deleteIds = {arraylist.get(position).id};
                Utils.showDeleteDialog(mContext, arraylist.get(position).title, deleteIds, AlbumSongsAdapter.this, position,"Delete Track");

            }
        });
        playnext_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                long[] ids = {arraylist.get(position).id};
                // Like the queue action below, sends just this one song id rather than the album's
                // ids.
                MusicPlayer.playNext(mContext,ids,-1,Utils.IdType.NA);
            }
        });
        addtoqueue_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                long[] id = {arraylist.get(position).id};
                MusicPlayer.addToQueue(mContext, id, -1,Utils.IdType.NA);
            }
        });

        setAsRingtoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();

                // The ringtone dialog gets the file path looked up from the song id, not the Song
                // object.
                Utils.showSetAsRingtoneDialog(mContext, arraylist.get(position).title,
                        Utils.getSongPath(mContext, arraylist.get(position).id));
            }
        });

        dialogPopUpMenu.show();
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, which keeps getSongIds from looping over it.
        return arraylist != null ? arraylist.size() : 0;
    }

    //Get SongIDs
    public long[] getSongIds(){
        // The array size follows getItemCount, so a list of 5 songs gives ids at indexes 0 to 4 in
        // list order.
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }

    //Set SongIDs
    public void setSongIds(long[] ret){
        songIDs = ret;
    }

    /**
     * Replaces the list and rebuilds songIDs but does not notify RecyclerView; callers must call
     * notifyDataSetChanged themselves, as reloadSongs does.
     */
    public void updateDataSet(List<Song> arraylist){
        this.arraylist = arraylist;
        this.songIDs = getSongIds();
    }
 /**
  * Requeries the songs of albumID, swaps them in and rebinds every row. Any exception, including a
  * null result at the size log, is printed and the old list stays displayed.
  */
 public void reloadSongs(int position) {
     Log.i("reloadAlbumSong","called");
        try {
            Log.i("album_id_loading", "" + albumID);
            List<Song> songList =  AlbumSongLoader.getSongsForAlbum(mContext,albumID);
            Log.i("new_album_size",""+songList.size());
            updateDataSet(songList);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches a row's views once at creation and makes the whole row clickable through onClick
     * below.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        protected ImageView popupMenu;
        private MusicVisualizer visualizer;
        protected TextView trackTimerTextView;
        protected ImageView trackItemPlayView;

        public ItemHolder(View view) {
            super(view);
            title = (TextView)view.findViewById(R.id.song_title);
            artist = (TextView)view.findViewById(R.id.song_artist);
            albumArt = (ImageView)view.findViewById(R.id.albumArt);
            popupMenu = (ImageView)view.findViewById(R.id.popup_menu);
            visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);
            trackTimerTextView = (TextView) view.findViewById(R.id.trackTimerTextView);
            trackItemPlayView = (ImageView) view.findViewById(R.id.trackItemPlayView);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The position is taken at the tap; a row whose position is unknown until the next
            // layout starts nothing.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            // A Handler built without a looper uses the current thread's, so the work runs on the
            // UI thread after this click event finishes.
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {

                    // songIDs must still match the list order here, so a tap starts the queue at
                    // the tapped song.
                    if(MusicPlayer.getCurrentAudioId() != songIDs[position]){
                        MusicPlayer.playAll(mContext, songIDs, position, -1, Utils.IdType.NA, false);
                        Handler handler1 = new Handler();
                        final Runnable r = new Runnable() {
                            public void run() {
                                notifyDataSetChanged();
                            }
                        };
                        // The rebind is posted again rather than called directly, so it runs after
                        // playAll has returned and the row colours are redrawn from the new state.
                        handler1.postDelayed(r, 0);

                    }else{
                        // Same track but paused: start playback again
                        if(!MusicPlayer.isPlaying()) {
                            MusicPlayer.playAll(mContext, songIDs, position, -1, Utils.IdType.NA, false);
                            Handler handler1 = new Handler();
                            final Runnable r = new Runnable() {
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            };
                            handler1.postDelayed(r, 0);
                        }
                    }

                }
            };
            handler.postDelayed(r, 0);
        }

    }
    /**
     * Returns the adapter's own list reference, so changes a caller makes to it show up in the
     * rows and in later position lookups.
     */
    public List<Song> getArraylist(){
        return arraylist;
    }
    /**
     * Forwards to the activity so it can refresh its song count and total time, for example after
     * a delete.
     */
    public void updateSongCountAndTimer(){
        mContext.updateSongCountAndTime();
    }
}
