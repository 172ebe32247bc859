/*
 * A RecyclerView adapter for the playlist detail screen: it binds a list of Song rows, marks the
 * row that is playing, and turns taps into MusicPlayer calls or a dialog of per-song actions. Two
 * parallel structures drive it: arraylist holds the songs shown, and ids holds their ids in the
 * same order, passed to MusicPlayer.playAll as the play queue. The constructor and updateDataSet
 * rebuild ids from the list, while addSongTo and removeSongAt edit only the list, so ids keeps its
 * old contents until setSongIds or updateDataSet replaces it. currentlyPlayingPosition is shared
 * between binding and the click handlers, and reloadPlaylists refills the list in place from the
 * loader chosen by playlistType.
 */
package com.evtevan.faplusplayer.adapters;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtevan.faplusplayer.MusicPlayer;
import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.activities.PlaylistDetailActivity;
import com.evtevan.faplusplayer.dataloaders.LastAddedLoader;
import com.evtevan.faplusplayer.dataloaders.PlaylistSongLoader;
import com.evtevan.faplusplayer.dataloaders.SongLoader;
import com.evtevan.faplusplayer.dataloaders.TopTracksLoader;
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

public class PlaylistSongAdapter extends RecyclerView.Adapter<PlaylistSongAdapter.ItemHolder> implements
        BubbleTextGetter {

    /**
     * The hosting activity doubles as the Context for loaders and MusicPlayer, and supplies the
     * fragment manager for dialogs and the updatetitleArtist callback after tag edits.
     */
    private PlaylistDetailActivity mContext;
    private List<Song> arraylist;
    /**
     * Queue handed to MusicPlayer; ids[i] is the id of arraylist.get(i) only while both were built
     * from the same list.
     */
    private long[] ids;
    /**
     * Highest position animated so far; starting at -1 lets position 0 qualify on the first bind.
     */
    private int lastPosition = -1;
    private String ateKey;
    private boolean animate;
    private long playlistId;
    private boolean isPlaylist;
    /**
     * Refreshed from MusicPlayer.getQueuePosition on every bind and after each row click, so it
     * holds the queue position last seen rather than a list index chosen by this adapter.
     */
    public int currentlyPlayingPosition;
    /**
     * Selects which loader reloadPlaylists reads from; values other than -3, -2, -1 and 0 reload
     * nothing.
     */
    private int playlistType;

    /**
     * ids is computed after arraylist is assigned because getSongIds reads the list through
     * getItemCount; a null list yields an empty array.
     */
    public PlaylistSongAdapter(PlaylistDetailActivity context, List<Song> arraylist, boolean isPlaylistSong, boolean
            animate, int playlistType) {
        this.arraylist = arraylist;
        mContext = context;
        isPlaylist = isPlaylistSong;
        ids = getSongIds();
        ateKey = Helpers.getATEKey(context);
        this.animate = animate;
        this.playlistType = playlistType;

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ItemHolder holder;
        if (isPlaylist) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song_playlist, null);
            holder = new ItemHolder(v);

        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, null);
            holder = new ItemHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, final int position) {
        Song localItem = arraylist.get(position);
        itemHolder.title.setText(localItem.title);
        itemHolder.artist.setText(localItem.artistName);

        Log.i("time_duration", "" + localItem.duration);
        // Duration is divided by 1000 before formatting, so a duration of 215000 is formatted from
        // 215.
        Log.i("time", Utils.makeShortTimeString(mContext, localItem.duration / 1000));

        itemHolder.trackTimerTextView.setText(Utils.makeShortTimeString(mContext, localItem.duration / 1000));


        // The placeholder is set before the async load so a recycled row never shows the previous
        // song's art while the new image loads or after it fails.
        itemHolder.albumArt.setImageResource(R.drawable.ic_empty_music2);
        ImageLoader.getInstance().displayImage(Utils.getAlbumArtUri(localItem.albumId).toString(), itemHolder.albumArt, new
                DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.ic_empty_music2).build());

        currentlyPlayingPosition = MusicPlayer.getQueuePosition();

        // Both the id and the queue position must match, so a song listed twice is marked once:
        // with the same song at rows 2 and 5 and queue position 5, only row 5 gets the visualizer.
        if (MusicPlayer.getCurrentAudioId() == localItem.id && currentlyPlayingPosition == position) {
            // Playing rows show the visualizer on a black background with the play icon hidden; a
            // paused current row is drawn exactly like any other row.
            if (MusicPlayer.isPlaying()) {
                itemHolder.visualizer.setColor(Color.parseColor("#CE1825"));
                itemHolder.visualizer.setVisibility(View.VISIBLE);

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
        } else {
            itemHolder.visualizer.setVisibility(View.GONE);
            if (itemHolder.trackItemPlayView != null) {
                itemHolder.trackItemPlayView.setVisibility(View.VISIBLE);
            }
            itemHolder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.track_bg));

        }

        // Animation needs the constructor flag, the playlist layout and the user preference;
        // before Lollipop only rows past position 10 slide in.
        if (animate && isPlaylist && PreferencesUtility.getInstance(mContext).getAnimations()) {
            if (Utils.isLollipop()) {
                setAnimation(itemHolder.itemView, position);
            } else {
                if (position > 10) {
                    setAnimation(itemHolder.itemView, position);
                }
            }
        }

        // position is the value captured at bind time; the work runs in a Runnable posted with
        // zero delay, so it executes on a later turn of the main looper.
        itemHolder.song_root_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Current_click_position",""+position);
                Handler h = new Handler();
                long delay = 0;
                h.postDelayed(new Runnable() {
                    public void run() {
                        // Tapping the row already current and playing does nothing; if it is
                        // current but paused, playAll restarts the queue at this position.
                        if (MusicPlayer.getCurrentAudioId() == ids[position]
                                && position == currentlyPlayingPosition) {
                            if (MusicPlayer.isPlaying())
                                ;
                            else {
                                MusicPlayer.playAll(mContext, ids, position, -1, Utils.IdType.NA,
                                        false);

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        // This Runnable runs after the assignment below, so it
                                        // redraws the row at the freshly read queue position
                                        // rather than the one current before the tap.
                                        notifyItemChanged(currentlyPlayingPosition);
                                        notifyItemChanged(position);
                                    }
                                }, 0);
                                currentlyPlayingPosition = MusicPlayer.getQueuePosition();
                            }
                        } else {
                            MusicPlayer.playAll(mContext, ids, position, -1, Utils.IdType.NA, false);

                            // The row that played until now is redrawn without its mark.
                            final int previousPosition = currentlyPlayingPosition;
                            // previousPosition is captured before currentlyPlayingPosition is
                            // overwritten below, so the posted redraw clears the old row's mark
                            // and draws the new one.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    notifyItemChanged(previousPosition);
                                    notifyItemChanged(position);
                                }
                            }, 0);
                            currentlyPlayingPosition = MusicPlayer.getQueuePosition();
                        }
                    }
                }, delay);

            }
        });

        // The overflow icon opens the custom options dialog for this row instead of a PopupMenu.
        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUpDialog(position);

            }
        });

    }

    /**
     * Needed before reloadPlaylists with type 0 or the remove-from-playlist action, both of which
     * read playlistId.
     */
    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, which also makes getSongIds return an empty array.
        return (null != arraylist ? arraylist.size() : 0);
    }

    /**
     * Builds a full-screen custom Dialog; tapping the cancel text or the background closes it, and
     * most options dismiss it before acting so follow-up dialogs appear on their own.
     */
    private void showPopUpDialog(final int position) {
        final Dialog dialogPopUpMenu = new Dialog(mContext, R.style.Customs_dialog_theme);
        dialogPopUpMenu.setContentView(R.layout.dialog_menu_options_tracks);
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
                // playAll replaces the queue with the whole list starting here, and
                // notifyDataSetChanged redraws every row so the playing mark moves.
                MusicPlayer.playAll(mContext, ids, position, -1, Utils.IdType.NA, false);
                notifyDataSetChanged();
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
                // The chosen Song is handed to AddPlaylistDialog, shown through the activity's
                // fragment manager.
                AddPlaylistDialog.newInstance(arraylist.get(position))
                        .show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
            }
        });

        edittaginfo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.v("adapter song id", arraylist.get(position).id + "\n" + arraylist.get(position)
                        .albumId + "\n" + arraylist.get(position).artistId + "\n" + arraylist.get(position)
                        .albumName + "\n" + arraylist.get(position).duration + "\n" + arraylist.get(position)
                        .trackNumber);
                // The editor is shown before the options dialog is dismissed; its dismiss callback
                // refreshes the activity header and rereads this list so edited tags appear.
                final EditInfoDialog editInfoDialog = EditInfoDialog.newInstance(arraylist.get(position));
                editInfoDialog.show(mContext.getSupportFragmentManager(), "EDIT INFO");
                dialogPopUpMenu.dismiss();
                editInfoDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog, long albumId, long artistId) {
                        Log.i("Song", "onDismiss Called");

                        mContext.updatetitleArtist();
                        // position is passed along but reloadPlaylists chooses its source from
                        // playlistType only.
                        reloadPlaylists(position);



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
                // A one-element id array plus this adapter and position are handed to
                // showDeleteDialog, which receives everything needed to act on this row.
                final long[] deleteIds = {arraylist.get(position).id};
                Utils.showDeleteDialog(mContext, arraylist.get(position).title, deleteIds,
                        PlaylistSongAdapter.this, position, "Delete Track");
            }
        });

        playnext_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // This local array shadows the ids field, so only the tapped song is queued to
                // play next.
                final long[] ids = {arraylist.get(position).id};
                MusicPlayer.playNext(mContext, ids, -1, Utils.IdType.NA);
            }
        });

        addtoqueue_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // Appends just this song to the end of the play queue.
                final long[] id = {arraylist.get(position).id};
                MusicPlayer.addToQueue(mContext, id, -1, Utils.IdType.NA);
            }
        });

        setAsRingtoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // The ringtone dialog receives the title and the file path resolved from the song
                // id.
                Utils.showSetAsRingtoneDialog(mContext, arraylist.get(position).title,
                        Utils.getSongPath(mContext, arraylist.get(position).id));
            }
        });


        dialogPopUpMenu.show();


    }

    public List<Song> getArraylist() {
        return arraylist;
    }

    /**
     * Alternative PopupMenu-based actions for the overflow icon; the remove item edits the stored
     * playlist, then the list, then notifies removal so the row animates out.
     */
    private void setOnPopupMenuListener(final ItemHolder itemHolder, final int position) {
        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupMenu menu = new PopupMenu(mContext, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_song_play:
                                MusicPlayer.playAll(mContext, ids, position, -1, Utils.IdType.NA, false);
                                break;
                            case R.id.popup_song_addto_playlist:
                                AddPlaylistDialog.newInstance(arraylist.get(position))
                                        .show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                                break;
                            case R.id.popup_song_goto_album:
                                NavigationUtils.goToAlbum(mContext, arraylist.get(position).albumId);
                                break;
                            case R.id.popup_song_goto_artist:
                                NavigationUtils.goToArtist(mContext, arraylist.get(position).artistId);
                                break;
                            case R.id.popup_song_remove_playlist:
                                Utils.removeFromPlaylist(mContext, arraylist.get(position).id, playlistId);
                                // removeSongAt changes only arraylist, so ids still holds the old
                                // order afterwards.
                                removeSongAt(position);
                                notifyItemRemoved(position);
                                break;
                            case R.id.popup_song_play_next:
                                final long[] ids = {arraylist.get(position).id};
                                MusicPlayer.playNext(mContext, ids, -1, Utils.IdType.NA);
                                break;
                            case R.id.popup_song_addto_queue:
                                final long[] id = {arraylist.get(position).id};
                                MusicPlayer.addToQueue(mContext, id, -1, Utils.IdType.NA);
                                break;
                            case R.id.popup_song_share:
                                Utils.shareTrack(mContext, arraylist.get(position).id);
                                break;
                            case R.id.popup_song_delete:
                                final long[] deleteIds = {arraylist.get(position).id};
                                Utils.showDeleteDialog(mContext, arraylist.get(position).title, deleteIds,
                                        PlaylistSongAdapter.this, position, "Delete Track");
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                menu.inflate(R.menu.popup_song);
                menu.show();
                // Visibility is changed after inflate because the item exists only once the menu
                // resource is loaded.
                if (isPlaylist) {
                    Menu menuOptions = menu.getMenu();
                    menuOptions.findItem(R.id.popup_song_remove_playlist).setVisible(true);

                }
            }
        });
    }

    /**
     * Copies ids in list order; index i of the result matches row i only while the list is
     * unchanged.
     */
    public long[] getSongIds() {
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }

    /**
     * Replaces the queue used by row clicks and play actions without touching the displayed list.
     */
    public void setSongIds(long[] ret) {
        ids = ret;
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        String s = "";
        if (arraylist != null) {
            if (arraylist.size() != 0) {
                Character ch = arraylist.get(pos).title.charAt(0);
                if (Character.isDigit(ch)) {
                    s = "#";
                } else {
                    s = Character.toString(ch);
                }
            }
        }
        return s;
    }

    /**
     * Caches the row's child views; optional ones such as trackItemPlayView are null when the
     * inflated layout lacks them.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        private LinearLayout song_root_view;
        protected ImageView popupMenu;
        private MusicVisualizer visualizer;
        protected TextView trackTimerTextView;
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
            song_root_view=(LinearLayout)view.findViewById(R.id.song_root_view);

            // The holder registers itself, but its onClick is empty; row taps are handled by the
            // song_root_view listener set during binding.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Only rows beyond the furthest one already animated slide in, so scrolling back does not
     * replay: with lastPosition 7, binding 8 animates and sets it to 8, while binding 5 afterwards
     * does nothing.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.abc_slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Replaces the list and rebuilds ids but does not notify, so the caller triggers the redraw.
     */
    public void updateDataSet(List<Song> arraylist) {
        this.arraylist = arraylist;
        ids = getSongIds();
    }

    public Song getSongAt(int i) {
        return arraylist.get(i);
    }

    /**
     * Inserts into the list only; ids and the view are not updated here.
     */
    public void addSongTo(int i, Song song) {
        arraylist.add(i, song);
    }

    public void removeSongAt(int i) {
        arraylist.remove(i);
    }

    /**
     * Refills the existing list object in place with clear and addAll, so any other holder of that
     * list sees the new songs; notifyDataSetChanged runs for every type, including ones that
     * reload nothing, and ids is not rebuilt.
     */
    public void reloadPlaylists(int position) {

        if (playlistType == -3) {

            Log.i("Type", "-3");

            // Type -3 reloads from LastAddedLoader.
            List<Song> lastadded = LastAddedLoader.getLastAddedSongs(mContext);
            arraylist.clear();
            arraylist.addAll(lastadded);

        } else if (playlistType == -2) {
            Log.i("Type", "-2");

            // Type -2 reloads from the TopTracksLoader cursor.
            List<Song> recentsongs = SongLoader.getSongsForCursor(
                    TopTracksLoader.getCursor());
            arraylist.clear();
            arraylist.addAll(recentsongs);

        } else if (playlistType == -1) {

            Log.i("Type", "-1");

            // Type -1 also reloads from the TopTracksLoader cursor.
            List<Song> toptracks = SongLoader.getSongsForCursor(
                    TopTracksLoader.getCursor());
            arraylist.clear();
            arraylist.addAll(toptracks);

        } else if (playlistType == 0) {

            Log.i("Type", "0");

            // Type 0 reads the songs of the playlist set through setPlaylistId.
            List<Song> playlistsongs = PlaylistSongLoader.getSongsInPlaylist(mContext, playlistId);
            arraylist.clear();
            arraylist.addAll(playlistsongs);

        }
        notifyDataSetChanged();
    }

}
