/*
 * Shows a list of Song rows, marks the row whose index equals MusicPlayer's queue position, and
 * lets a tap start or toggle playback. The adapter keeps the song list and a matching array of
 * song IDs, songIDs, which is handed to MusicPlayer.playAll together with a row index, so the two
 * must stay in the same order. Each row's options dialog sends its action to MusicPlayer, Utils or
 * a dialog fragment. Actions that change the queue read it back through QueueLoader and replace
 * the list. Row taps post delayed Handler callbacks that start or toggle playback and then rebind
 * every row.
 */
package com.evtevan.faplusplayer.adapters;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtevan.faplusplayer.MusicPlayer;
import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.activities.NowPlayingListActivity;
import com.evtevan.faplusplayer.dataloaders.QueueLoader;
import com.evtevan.faplusplayer.dialogs.AddPlaylistDialog;
import com.evtevan.faplusplayer.dialogs.EditInfoDialog;
import com.evtevan.faplusplayer.inter.OnDismissListener;
import com.evtevan.faplusplayer.models.Song;
import com.evtevan.faplusplayer.utils.Helpers;
import com.evtevan.faplusplayer.utils.NavigationUtils;
import com.evtevan.faplusplayer.utils.PreferencesUtility;
import com.evtevan.faplusplayer.utils.Utils;
import com.evtevan.faplusplayer.widgets.BubbleTextGetter;
import com.evtevan.faplusplayer.widgets.MusicVisualizer;

import java.util.List;

/**
 * Implements BubbleTextGetter so that interface's caller can ask, by position, for the first
 * character of a row's title.
 */
public class NowPlayingSongListAdapter extends RecyclerView.Adapter<NowPlayingSongListAdapter.ItemHolder>
        implements BubbleTextGetter {

    /**
     * Queue index of the current track, -1 until the first bind. Each onBindViewHolder overwrites
     * it with MusicPlayer.getQueuePosition(). ItemHolder.onClick compares a row's stored position
     * against it to decide between toggling and restarting playback.
     */
    public int currentlyPlayingPosition = -1;

    private List<Song> arraylist;
    private AppCompatActivity mContext;
    private boolean isPlaylist;
    /**
     * IDs in the same order as arraylist, so index i given to playAll selects arraylist.get(i).
     * The constructor and updateDataSet rebuild it. addSongTo and removeSongAt change only the
     * list, so the array keeps its old contents until updateDataSet or setSongIds runs.
     */
    private long[] songIDs;
    /**
     * Read only by the popup-menu remove-from-playlist action. It stays 0 unless setPlaylistId is
     * called.
     */
    private long playlistId;
    private String ateKey;
    /**
     * Slide-in animation runs only when this flag, isPlaylist and the user's animation preference
     * are all true.
     */
    private boolean animate;

    /**
     * Highest position animated so far. Rows at or below it are not animated again, so scrolling
     * back up shows no slide-in.
     */
    private int lastPosition = -1;


    public NowPlayingSongListAdapter(AppCompatActivity context, List<Song> arraylist, boolean isPlaylist, boolean animate) {
        this.arraylist = arraylist;
        this.mContext = context;
        this.isPlaylist = isPlaylist;
        // Must come after the arraylist assignment, since getSongIds reads arraylist through
        // getItemCount. With a null list it yields an empty array.
        songIDs = getSongIds();
        ateKey = Helpers.getATEKey(context);
        this.animate = animate;
    }

    public void reloadNowPlaying(){

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ItemHolder mh;
        if (isPlaylist) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_song_playlist,null);

            mh = new ItemHolder(v);

        } else {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_song,null);

            mh = new ItemHolder(v);
        }

        return mh;
    }

    public List<Song> getArraylist() {
        return arraylist;
    }


    @Override
    public void onBindViewHolder(ItemHolder itemHolder, final int position) {

        Song localItem = arraylist.get(position);

        itemHolder.title.setText(localItem.title);
        itemHolder.artist.setText(localItem.artistName);
        // duration is in milliseconds and is divided down to whole seconds before formatting; for
        // example 215000 becomes 215.
        itemHolder.trackTimerTextView.setText(Utils.makeShortTimeString(mContext, localItem.duration/1000));

        // The placeholder is set before the async load so a recycled row does not keep showing the
        // previous song's art. A failed load falls back to the same drawable.
        itemHolder.albumArt.setImageResource(R.drawable.ic_empty_music2);
        ImageLoader.getInstance().displayImage(Utils.getAlbumArtUri(localItem.albumId).toString(),
                itemHolder.albumArt,
                new DisplayImageOptions.Builder().cacheInMemory(true)
                        .showImageOnFail(R.drawable.ic_empty_music2)
                        .build());

        if (MusicPlayer.getCurrentAudioId() == localItem.id && MusicPlayer.isPlaying()){

        }


        // Refreshed on every bind so the highlight follows the player after notifyDataSetChanged.
        // Every row bound in one pass sees the same value.
        currentlyPlayingPosition = MusicPlayer.getQueuePosition();

        // The current row shows the visualizer and a black background whether playing or paused.
        // Other rows hide the visualizer, show the play icon and use track_bg. Both branches set
        // every view because holders are recycled between rows.
        if (position == currentlyPlayingPosition) {
            if (MusicPlayer.isPlaying()) {
                itemHolder.visualizer.setColor(Color.parseColor("#CE1825"));
                itemHolder.visualizer.setVisibility(View.VISIBLE);
                if (itemHolder.trackItemPlayView != null) {
                    itemHolder.trackItemPlayView.setVisibility(View.GONE);
                }
                itemHolder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
            } else {
                itemHolder.visualizer.setColor(Color.parseColor("#CE1825"));
                itemHolder.visualizer.setVisibility(View.VISIBLE);
                if (itemHolder.trackItemPlayView != null) {
                    itemHolder.trackItemPlayView.setVisibility(View.GONE);
                }
                itemHolder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
            }
        } else {
            itemHolder.visualizer.setVisibility(View.GONE);
            if (itemHolder.trackItemPlayView != null) {
                itemHolder.trackItemPlayView.setVisibility(View.VISIBLE);
            }
            itemHolder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.track_bg));
        }


        // Applies only to the playlist layout with animation enabled. Before Lollipop only rows
        // past index 10 animate: row 5 gets no slide-in, while row 12 does if it exceeds
        // lastPosition.
        if (animate && isPlaylist) {
            if (PreferencesUtility.getInstance(mContext).getAnimations()) {
                if (Utils.isLollipop())
                    setAnimation(itemHolder.itemView, position);
                else if (position > 10)
                    setAnimation(itemHolder.itemView, position);
            }
        }

        // The listener is recreated on each bind and captures this bind's position. If the list
        // changes without a rebind, the dialog acts on whatever song is now at that index.
        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    showPopUpDialog(position);
            }
        });

        // Stored so ItemHolder.onClick can compare the bound index with currentlyPlayingPosition.
        itemHolder.setPosition(position);
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, which also makes getSongIds return an empty array.
        return (null != arraylist ? arraylist.size() : 0);
    }


    /**
     * Builds the custom options dialog for one row. Each option dismisses the dialog first and
     * then acts on arraylist.get(position). The cancel text and a tap on the root layout only
     * dismiss it.
     */
    private void showPopUpDialog(final int position) {
        final Dialog dialogPopUpMenu = new Dialog(mContext,R.style.Customs_dialog_theme);
        dialogPopUpMenu.setContentView(R.layout.dialog_menu_options_nowplaying);
        TextView cancelTextView = (TextView) dialogPopUpMenu.findViewById(R.id.cancelTextView);
        RelativeLayout dialog_root_layout = (RelativeLayout) dialogPopUpMenu.findViewById(R.id.dialog_root_layout);
        LinearLayout play_layout = (LinearLayout) dialogPopUpMenu.findViewById(R.id.play_layout);

        LinearLayout addplaylist_layout = (LinearLayout) dialogPopUpMenu.findViewById(R.id.addplaylist_layout);
        LinearLayout edittaginfo_layout = (LinearLayout) dialogPopUpMenu.findViewById(R.id.edittaginfo_layout);
        LinearLayout functionshare_layout = (LinearLayout) dialogPopUpMenu.findViewById(R.id.functionshare_layout);
        LinearLayout delete_layout = (LinearLayout) dialogPopUpMenu.findViewById(R.id.delete_layout);
        LinearLayout playnext_layout = (LinearLayout) dialogPopUpMenu.findViewById(R.id.playnext_layout);
        LinearLayout addtoqueue_layout = (LinearLayout) dialogPopUpMenu.findViewById(R.id.addtoqueue_layout);
        LinearLayout setAsRingtoneLayout = (LinearLayout) dialogPopUpMenu.findViewById(R.id.setAsRingtoneLayout);
        LinearLayout removeLayout = (LinearLayout) dialogPopUpMenu.findViewById(R.id.removeLayout);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
            }
        });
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
                // Passes the whole songIDs array and this row's index, so the player's queue
                // becomes this list starting at the tapped song. The -1 and Utils.IdType.NA
                // arguments match the other queue calls here.
                MusicPlayer.playAll(mContext,songIDs,position,-1, Utils.IdType.NA,false);
            }
        });

        addplaylist_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                AddPlaylistDialog.newInstance(arraylist.get(position)).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");

            }
        });

        edittaginfo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // Logs the song's ids, album name, duration and track number at verbose level
                // before the edit dialog opens.
                Log.v("adapter song id",arraylist.get(position).id +"\n"+
                        arraylist.get(position).albumId +"\n"+
                        arraylist.get(position).artistId +"\n"+
                        arraylist.get(position).albumName +"\n"+
                        arraylist.get(position).duration +"\n"+
                        arraylist.get(position).trackNumber);
                EditInfoDialog editInfoDialog =  EditInfoDialog.newInstance(arraylist.get(position));
                editInfoDialog.show(mContext.getSupportFragmentManager(), "EDIT INFO");
                dialogPopUpMenu.dismiss();

                // Attached after show. When the edit dialog is dismissed, the queue is read again
                // so edited tags appear. The newAlbumId and newArtistId values are not used.
                editInfoDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface, long newAlbumId, long newArtistId) {
                        Log.i("Song","onDismiss Called");
                        reloadAdapter(position);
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
                // Single-element array. The adapter and position are also passed so
                // Utils.showDeleteDialog can reach this adapter's row.
                long[] delIds = new long[]{arraylist.get(position).id};
                Utils.showDeleteDialog(mContext, arraylist.get(position).title, delIds, NowPlayingSongListAdapter.this, position, "Delete Track");
            }
        });

        playnext_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                long[] id = { arraylist.get(position).id };
                // The cast on the next line requires the adapter to be hosted by
                // NowPlayingListActivity; any other activity throws ClassCastException.
                MusicPlayer.playNext(mContext, id, -1, Utils.IdType.NA);
                ((NowPlayingListActivity)mContext).reloadAdapter();
            }
        });

        addtoqueue_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                long[] id = { arraylist.get(position).id };
                // Same cast requirement as play-next. The activity reloads its adapter so the
                // lengthened queue shows up.
                MusicPlayer.addToQueue(mContext, id, -1, Utils.IdType.NA);
                ((NowPlayingListActivity)mContext).reloadAdapter();
            }
        });

        setAsRingtoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                Utils.showSetAsRingtoneDialog(mContext, arraylist.get(position).title, Utils.getSongPath(mContext,arraylist.get(position).id));
            }
        });

        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // Removes from the player by both id and queue index, then reads the queue back on
                // the calling thread. updateDataSet rebuilds songIDs before the notify. Any
                // exception is printed and the success toast is skipped.
                try{
                    long id = arraylist.get(position).id;
                    MusicPlayer.removeTrackAtPosition(id, position);
                    List<Song> songArrayList = QueueLoader.getQueueSongs(mContext);
                    updateDataSet(songArrayList);
                    notifyDataSetChanged();
                    Toast.makeText(mContext,"Track removed successfully.",Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        dialogPopUpMenu.show();
    }

    /**
     * Alternative per-row menu built from R.menu.popup_song. It works on the bind-time position
     * like the dialog. The remove-from-playlist item is made visible only when isPlaylist is set,
     * and the click handler returns false for every item.
     */
    private void setOnPopupMenuListener(ItemHolder itemHolder, final int position) {
        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(mContext, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_song_play:
                                MusicPlayer.playAll(mContext, songIDs, position, -1, Utils.IdType.NA, false);
                                break;
                            case R.id.popup_song_addto_playlist:
                                AddPlaylistDialog.newInstance(arraylist.get(position)).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                                break;

                            case R.id.popup_song_goto_album:
                                NavigationUtils.goToAlbum(mContext, arraylist.get(position).albumId);
                                break;
                            case R.id.popup_song_goto_artist:
                                NavigationUtils.goToArtist(mContext, arraylist.get(position).artistId);
                                break;

                            case R.id.popup_song_remove_playlist:
                                Utils.removeFromPlaylist(mContext, arraylist.get(position).id, playlistId);
                                // Removes locally, then animates the removal. songIDs is not
                                // rebuilt here, so playAll still sees the old array.
                                removeSongAt(position);
                                notifyItemRemoved(position);
                                break;

                            case R.id.popup_song_play_next:
                                long[] id = { arraylist.get(position).id };
                                MusicPlayer.playNext(mContext, id, -1, Utils.IdType.NA);
                                break;
                            case R.id.popup_song_addto_queue:
                                long[] id2 = { arraylist.get(position).id };
                                MusicPlayer.addToQueue(mContext, id2, -1, Utils.IdType.NA);
                                break;

                            case R.id.popup_song_share:
                                Utils.shareTrack(mContext, arraylist.get(position).id);
                                break;
                            case R.id.popup_song_delete:
                                long[] delIds = new long[]{arraylist.get(position).id};
                                Utils.showDeleteDialog(mContext, arraylist.get(position).title, delIds, NowPlayingSongListAdapter.this, position, "Delete Track");
                                break;
                            default:
                                break;

                        }
                        return false;
                    }
                });


                popupMenu.inflate(R.menu.popup_song);
                popupMenu.show();
                if (isPlaylist) {
                    popupMenu.getMenu().findItem(R.id.popup_song_remove_playlist).setVisible(true);
                }
            }
        });
    }

    /**
     * Builds the array sized by getItemCount, in list order. For songs with ids 7, 9 and 4 it
     * returns [7, 9, 4].
     */
    public long[] getSongIds() {
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }

    public void setSongIds(long[] songIDs) {
        this.songIDs = songIDs;
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        String firstChar = "";
        if (arraylist != null && arraylist.size() != 0) {
            Character ch = arraylist.get(pos).title.charAt(0);
            if (Character.isDigit(ch))
                firstChar = "#";
            else
                firstChar = Character.toString(ch);
        }
        return firstChar;
    }

    /**
     * Holds one row's views and handles taps on the whole row.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        protected ImageView popupMenu;
        /**
         * Bind-time index set by setPosition, used only for the comparison with
         * currentlyPlayingPosition. playAll uses getAdapterPosition() instead.
         */
        int position;

        protected TextView trackTimerTextView;
        private MusicVisualizer visualizer;
        protected ImageView trackItemPlayView;

        public ItemHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.song_title);
            artist = (TextView) view.findViewById(R.id.song_artist);
            albumArt = (ImageView) view.findViewById(R.id.albumArt);
            popupMenu = (ImageView) view.findViewById(R.id.popup_menu);
            visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);

            trackTimerTextView = (TextView) view.findViewById(R.id.trackTimerTextView);
            trackItemPlayView = (ImageView) view.findViewById(R.id.trackItemPlayView);
            view.setOnClickListener(this);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            // Created on the UI thread that runs onClick, so both delayed runnables run on the
            // main thread after about 10 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Tapping the current row: when paused, the queue is restarted from this row
                    // and all rows are rebound after 50 ms; when playing, playOrPause toggles it
                    // with no rebind. Tapping any other row always restarts from that row and
                    // rebinds.
                    if( position == currentlyPlayingPosition){
                        if(!MusicPlayer.isPlaying()){
                            MusicPlayer.playAll(mContext, songIDs, getAdapterPosition(), -1, Utils.IdType.NA, false);
                            // Read right after playAll so the comparison for the next tap uses the
                            // player's new index.
                            currentlyPlayingPosition = MusicPlayer.getQueuePosition();

                            Handler handler1 = new Handler();
                            handler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    notifyDataSetChanged();
                                }
                            },50);

                        } else {
                            currentlyPlayingPosition = MusicPlayer.getQueuePosition();
                            MusicPlayer.playOrPause();

                        }

                    } else {
                        MusicPlayer.playAll(mContext, songIDs, getAdapterPosition(), -1, Utils.IdType.NA, false);
                        currentlyPlayingPosition = MusicPlayer.getQueuePosition();

                        Handler handler1 = new Handler();
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                notifyDataSetChanged();
                            }
                        },50);
                    }
                }
            },10);
        }
    }

    /**
     * Animates only rows past the highest one seen. With lastPosition 4, binding row 5 slides it
     * in and sets lastPosition to 5, while rebinding row 3 does nothing.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.abc_slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Replaces the list and rebuilds songIDs to match it. It does not notify, so callers follow it
     * with notifyDataSetChanged.
     */
    public void updateDataSet(List<Song> arrayList) {
        this.arraylist = arrayList;
        this.songIDs = getSongIds();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public Song getSongAt(int position) {
        return this.arraylist.get(position);
    }

    /**
     * Like removeSongAt, this mutates the list only, with no notification and no songIDs rebuild.
     * The caller must notify and keep the IDs in step.
     */
    public void addSongTo(int position, Song song) {
        this.arraylist.add(position, song);
    }

    public void removeSongAt(int i) {
        this.arraylist.remove(i);
    }





    //For the EditInfoDialog
    public void reloadAdapter(final int position) {

        // The queue loads off the main thread; arraylist is replaced and the rows notified in
        // onPostExecute, on the main thread that binds them.
        new AsyncTask<Void, Void, List<Song>>() {
            @Override
            protected List<Song> doInBackground(Void... voids) {
                // Runs on a worker thread, so reading the queue does not block row binding.
                return QueueLoader.getQueueSongs(mContext);
            }

            @Override
            protected void onPostExecute(List<Song> songList) {
                // The list and songIDs are swapped before the notifications, so the rebind reads
                // the new data. position is the row index captured when the options dialog was
                // opened.
                updateDataSet(songList);
                notifyDataSetChanged();
                notifyItemChanged(position);
            }
        }.execute();
    }
}
