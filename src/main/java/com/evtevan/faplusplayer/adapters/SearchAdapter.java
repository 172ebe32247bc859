/*
 * Shows a mixed list of search results (songs, albums, artists and String section headers) in a
 * RecyclerView inside SearchActivity, and turns taps on those rows into playback, navigation and
 * option dialogs. getItemViewType maps each element's runtime type to a code, onCreateViewHolder
 * inflates a layout for that code, and onBindViewHolder casts the element back and fills the
 * shared ItemHolder fields. A tap on a row is handled in ItemHolder.onClick, while the overflow
 * icons open a full-screen option Dialog built by one of three showPopUpDialogFor methods. Those
 * methods store the chosen item in adapter fields that the dialog's click listeners read later,
 * when an option is pressed. The list is replaced only through updateSearchResults, which swaps
 * the reference and sends no change notification.
 */
package com.evtevan.faplusplayer.adapters;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtevan.faplusplayer.MusicPlayer;
import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.activities.SearchActivity;
import com.evtevan.faplusplayer.dataloaders.AlbumSongLoader;
import com.evtevan.faplusplayer.dataloaders.ArtistSongLoader;
import com.evtevan.faplusplayer.dialogs.AddPlaylistDialog;
import com.evtevan.faplusplayer.dialogs.EditAlbumTagInfoDIalog;
import com.evtevan.faplusplayer.dialogs.EditArtistTagInfoDialog;
import com.evtevan.faplusplayer.dialogs.EditInfoDialog;
import com.evtevan.faplusplayer.inter.OnDismissListener;
import com.evtevan.faplusplayer.models.Album;
import com.evtevan.faplusplayer.models.Artist;
import com.evtevan.faplusplayer.models.Song;
import com.evtevan.faplusplayer.utils.NavigationUtils;
import com.evtevan.faplusplayer.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ItemHolder> {

    /**
     * Reused one-element id array for the track dialog; each showPopUpDialogForTracks call
     * overwrites index 0, so its play option always plays the most recently selected track.
     */
    long[] trackSongIDs=new long[1];
    /**
     * Selected song, album and artist shared with the dialog listeners; the listeners read these
     * fields when clicked, not when the dialog is built, so each holds whatever the last popup
     * call stored.
     */
    Song trackSong=new Song();
    Album album=new Album();
    Artist artist=new Artist();
    private SearchActivity mContext;
    /**
     * Raw list holding Song, Album, Artist and String elements side by side; it starts as an empty
     * immutable list so getItemCount returns 0 before the first updateSearchResults call.
     */
    private List searchResults = Collections.emptyList();

    public SearchAdapter(SearchActivity context) {
        this.mContext = context;
    }

    @Override
    public SearchAdapter.ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each branch inflates with a null root, so the parent's layout parameters are not applied
        // to the root of the inflated row.
        View v = null;
        ItemHolder itemHolder = null;

        switch (viewType) {
            case 0:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, null);
                itemHolder = new ItemHolder(v);
                break;
            case 1:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_search, null);
                itemHolder = new ItemHolder(v);
                break;
            case 2:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_artist, null);
                itemHolder = new ItemHolder(v);

                break;
            case 10:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_section_header, null);
                itemHolder = new ItemHolder(v);

                break;
            // Reached for code 3, an element of no known type; it gets the song layout, but
            // onBindViewHolder has no case for 3, so such a row is left unbound.
            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, null);
                itemHolder = new ItemHolder(v);
        }
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, final int position) {
        switch (getItemViewType(position)) {
            case 0:
                Song song = (Song) searchResults.get(position);

                itemHolder.title.setText(song.title);
                // The second line of a song row shows the album name, not the artist.
                itemHolder.songartist.setText(song.albumName);
                // The duration is divided by 1000 before formatting; in integer division 215999
                // becomes 215, so the remainder is dropped.
                itemHolder.trackTimerTextView.setText(Utils.makeShortTimeString(mContext,song.duration /1000));
                // The placeholder is set before the async load so a recycled view does not keep
                // the previous row's artwork while the new image loads or if it fails.
                itemHolder.trackImage.setImageResource(R.drawable.ic_empty_music2);

                // The art URI is built from the song's album id, so every song of one album shares
                // a cached image; on load failure the same placeholder is shown.
                ImageLoader.getInstance().displayImage(Utils.getAlbumArtUri(song.albumId).toString(), itemHolder.trackImage, new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.ic_empty_music2).build());

                // The listener is replaced on every bind and captures the position of this bind,
                // which is what the popup reads later.
                itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopUpDialogForTracks(position);

                    }
                });

                break;
            case 1:
                // Albums use the album's own id for the art URI, unlike songs, which use albumId.
                Album album = (Album) searchResults.get(position);
                itemHolder.albumtitle.setText(album.title);
                itemHolder.albumartist.setText(album.artistName);
                // Concatenating with "" passes a String; calling setText with a bare int would
                // treat the number as a string resource id.
                itemHolder.songCountTextView.setText("" + album.songCount);
                itemHolder.albumArt.setImageResource(R.drawable.default_albums);

                ImageLoader.getInstance().displayImage(Utils.getAlbumArtUri(album.id).toString(), itemHolder.albumArt, new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.default_albums).build());

                itemHolder.moreImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopUpDialogForAlbum(position);


                    }
                });

                break;
            case 2:
                Artist artist = (Artist) searchResults.get(position);
                itemHolder.artisttitle.setText(artist.name);
                // Picks the plural form of the album-count label from artist.albumCount.
                String albumLabel = Utils.makeLabel(mContext, R.plurals.Nalbums, artist.albumCount);
                itemHolder.albumsongcount.setText(albumLabel);
                itemHolder.songCountTextView.setText("" + artist.songCount);

                // The count is passed twice: once to choose the plural form and once as the format
                // argument inserted into the text.
                String pluralSong = mContext.getResources().getQuantityString(R.plurals.Newsongs, artist.songCount, artist.songCount);
                itemHolder.songsTextView.setText(pluralSong);
                // Artist rows always show the default image; no image load is started for them.
                itemHolder.artistImage.setImageResource(R.drawable.default_artists);
                itemHolder.moreImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopUpDialogForArtist(position);


                    }
                });
                break;
            case 10:
                // Section headers are stored in the list as plain Strings and shown unchanged.
                itemHolder.sectionHeader.setText((String) searchResults.get(position));

                break;
        }

    }

    @Override
    public void onViewRecycled(ItemHolder itemHolder) {
    }

    @Override
    public int getItemCount() {
        return searchResults.size();
    }

    /**
     * Builds a PopupMenu for a song row on click; the handler reads the Song at the captured
     * position only when an item is chosen, and the cast assumes that position still holds a Song.
     */
    private void setOnPopupMenuListener(final ItemHolder itemHolder, final int position) {
        itemHolder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(mContext, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Built before the switch, so the one-element id array exists for every
                        // menu item, even those that do not use it.
                        long[] song = {((Song) searchResults.get(position)).id,};
                        switch (item.getItemId()) {
                            case R.id.popup_song_play:
                                MusicPlayer.playAll(mContext, song, 0, -1, Utils.IdType.NA, false);
                                break;
                            case R.id.popup_song_addto_playlist:
                                AddPlaylistDialog.newInstance((Song) searchResults.get(position)).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                                break;
                            case R.id.popup_song_goto_album:
                                NavigationUtils.navigateToAlbum(mContext, ((Song) searchResults.get(position)).albumId, null);
                                break;
                            case R.id.popup_song_goto_artist:
                                NavigationUtils.navigateToArtist(mContext, ((Song) searchResults.get(position)).artistId);
                                break;
                            case R.id.popup_song_play_next:
                                MusicPlayer.playNext(mContext, song, -1, Utils.IdType.NA);
                                break;
                            case R.id.popup_song_addto_queue:
                                long[] id=new long[1];
                                id[0]=((Song) searchResults.get(position)).id;

                                MusicPlayer.addToQueue(mContext,
                                        id, -1, Utils.IdType.NA);
                                break;
                        }

                        // Returns false for every item, including handled ones.
                        return false;
                    }
                });
                menu.inflate(R.menu.popup_song);
                menu.show();

            }
        });
    }

    // 0 = song, 1 = album, 2 = artist, 10 = section header, 3 = anything else
    @Override
    public int getItemViewType(int position) {
        // Each element is tested in turn against Song, Album, Artist and String, fetching it again
        // for each test; the first match wins, and anything else falls through to 3.
        return searchResults.get(position) instanceof Song ? 0
                : searchResults.get(position) instanceof Album ? 1
                : searchResults.get(position) instanceof Artist ? 2
                : searchResults.get(position) instanceof String ? 10 : 3;
    }

    /**
     * One holder type serves every layout; findViewById returns null for ids that are absent from
     * the inflated layout, so only the fields matching that layout are non-null.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected TextView trackTimerTextView;
        protected TextView songartist;
        protected TextView albumsongcount;
        protected TextView artisttitle;
        protected TextView albumtitle;
        protected TextView albumartist;
        protected ImageView albumArt;
        protected ImageView trackImage;
        protected ImageView artistImage;
        protected ImageView menu;
        protected TextView sectionHeader;
        protected TextView songCountTextView;
        protected TextView songsTextView;
        protected ImageView moreImageView;
        protected ImageView popupMenu;

        public ItemHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.song_title);
            this.trackTimerTextView = (TextView) view.findViewById(R.id.trackTimerTextView);
            this.songartist = (TextView) view.findViewById(R.id.song_artist);
            this.albumsongcount = (TextView) view.findViewById(R.id.album_song_count);
            this.artisttitle = (TextView) view.findViewById(R.id.artist_name);
            this.albumtitle = (TextView) view.findViewById(R.id.album_title);
            this.albumartist = (TextView) view.findViewById(R.id.album_artist);
            this.albumArt = (ImageView) view.findViewById(R.id.album_art);
            this.trackImage = (ImageView) view.findViewById(R.id.albumArt);
            this.artistImage = (ImageView) view.findViewById(R.id.artistImage);
            // menu and popupMenu both look up the same view id and so refer to the same view.
            this.menu = (ImageView) view.findViewById(R.id.popup_menu);
            this.sectionHeader = (TextView) view.findViewById(R.id.section_header);
            this.songCountTextView = (TextView) view.findViewById(R.id.songCountTextView);
            this.songsTextView = (TextView) view.findViewById(R.id.songsTextView);
            this.moreImageView = (ImageView) view.findViewById(R.id.moreImageView);
            this.popupMenu = (ImageView) view.findViewById(R.id.popup_menu);

            // The whole row is the click target; the overflow icons set their own listeners during
            // binding.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the type the holder was created with, so a header row (10) or an unknown row
            // (3) does nothing on tap.
            switch (getItemViewType()) {
                case 0:
                    // Posting with a zero delay defers playback until the current click handling
                    // returns, so navigateToNowplaying below runs before playAll.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter position is read when the runnable runs, not when the
                            // tap happened.
                            long[] ret = {((Song) searchResults.get(getAdapterPosition())).id};
                            // Playback starts when a different song is current, or when the same
                            // song is current but paused; tapping the song that is already playing
                            // leaves it running, e.g. current 42, tapped 42 while playing does
                            // nothing.
                            if (MusicPlayer.getCurrentAudioId() != ret[0]) {
                                MusicPlayer.playAll(mContext, ret, 0, -1, Utils.IdType.NA, false);
                            } else if (!MusicPlayer.isPlaying()) {
                                MusicPlayer.playAll(mContext, ret, 0, -1, Utils.IdType.NA, false);
                            }
                        }
                    }, 0);
                    NavigationUtils.navigateToNowplaying(mContext, false);
                    break;
                case 1:
                    // Albums open through goToAlbum, while artists below open through
                    // navigateToArtist.
                    NavigationUtils.goToAlbum(mContext, ((Album) searchResults.get(getAdapterPosition())).id);
                    break;
                case 2:
                    NavigationUtils.navigateToArtist(mContext, ((Artist) searchResults.get(getAdapterPosition())).id);
                    break;
            }
        }
    }

    /**
     * Only swaps the list reference; no notify method is called here, so the visible rows change
     * only when the adapter is notified separately.
     */
    public void updateSearchResults(List searchResults) {
        this.searchResults = searchResults;
    }

    /**
     * Copies song ids in list order into a new array of the same length; an empty list gives a
     * zero-length array.
     */
    public long[] getSongIds(ArrayList<Song> arraylist) {
        long ret[] = new long[arraylist.size()];
        for (int i = 0; i < arraylist.size(); i++) {
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }

    /**
     * Builds a new option dialog on every call; the selected track is stored in trackSong and
     * trackSongIDs so the listeners below act on it.
     */
    private void showPopUpDialogForTracks(final int position)
    {

        final Dialog dialogPopUpMenu = new Dialog(mContext,R.style.Customs_dialog_theme);
        dialogPopUpMenu.setContentView(R.layout.dialog_menu_options);

        trackSong = (Song) searchResults.get(position);
        trackSongIDs[0] = trackSong.id;

        TextView cancelTextView=(TextView)dialogPopUpMenu.findViewById(R.id.cancelTextView);
        RelativeLayout dialog_root_layout=(RelativeLayout)dialogPopUpMenu.findViewById(R.id.dialog_root_layout);
        LinearLayout play_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.play_layout);
        LinearLayout addplaylist_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.addplaylist_layout);
        LinearLayout edittaginfo_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.edittaginfo_layout);
        LinearLayout functionshare_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.functionshare_layout);
        LinearLayout delete_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.delete_layout);
        LinearLayout playnext_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.playnext_layout);
        LinearLayout addtoqueue_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.addtoqueue_layout);


        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
            }
        });

        // Tapping the root layout outside the options closes the dialog, the same as Cancel.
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
                // trackSongIDs holds only the selected track
                MusicPlayer.playAll(mContext,
                        trackSongIDs, 0, -1, Utils.IdType.NA, false);

            }
        });

        addplaylist_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // Logs each field of the selected track before the playlist dialog opens.
                Log.i("1.getCurrentAudioId", "" + trackSong.id);
                Log.i("1.getCurrentAlbumId", "" + trackSong.albumId);
                Log.i("1.getCurrentArtistId", "" + trackSong.artistId);
                Log.i("1.getTrackName", "" + trackSong.title);
                Log.i("1.getArtistName", "" + trackSong.artistName);
                Log.i("1.getAlbumName", "" + trackSong.albumName);
                Log.i("1.duration", "" + trackSong.duration);
                Log.i("1.trackNumber", "" + trackSong.trackNumber);
                AddPlaylistDialog.newInstance(trackSong).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");

            }
        });
        // The tag editor is shown before the option dialog is dismissed; when the editor closes,
        // the activity refreshes its adapter so edited tags appear in the results.
        edittaginfo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.v("adapter song id", trackSong.id + "\n" + trackSong.albumId + "\n" + trackSong.artistId + "\n" + trackSong.albumName + "\n" + trackSong.duration + "\n" + trackSong.trackNumber);
                EditInfoDialog editInfoDialog = EditInfoDialog.newInstance(trackSong);
                editInfoDialog.show(mContext.getSupportFragmentManager(), "EDIT INFO");

                dialogPopUpMenu.dismiss();
                // The listener is attached after show(); the id arguments of the callback are not
                // used here.
                editInfoDialog.setOnDismissListener(new OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog, long id, long artistId) {
                        Log.i("Song", "onDismiss Called");
                        mContext.refreshAdapter();
                    }
                });

            }
        });
        functionshare_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                Utils.shareTrack(mContext,trackSong.id);
            }
        });

        delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // Delete passes one id along with this adapter and the row position to the shared
                // delete dialog.
                final long[] deleteIds = {trackSong.id};
                Utils.showDeleteDialog(mContext, trackSong.title, deleteIds ,SearchAdapter.this,position,"Delete Track");
            }
        });
        playnext_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // A single-id array; the trailing comma adds no element.
                long[] ids = {trackSong.id,};
                MusicPlayer.playNext(mContext, ids, -1, Utils.IdType.NA);

            }
        });

        addtoqueue_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                long[] id=new long[1];
                id[0]=trackSong.id;
                MusicPlayer.addToQueue(mContext,
                        id, -1, Utils.IdType.NA);

            }
        });


        dialogPopUpMenu.show();

    }
    /**
     * Same dialog layout as the track version, but every option works on the album's songs or its
     * id.
     */
    private void showPopUpDialogForAlbum(int position)
    {

        final Dialog dialogPopUpMenu = new Dialog(mContext,R.style.Customs_dialog_theme);
        dialogPopUpMenu.setContentView(R.layout.dialog_menu_options);

        album=(Album)searchResults.get(position);

        TextView cancelTextView=(TextView)dialogPopUpMenu.findViewById(R.id.cancelTextView);
        RelativeLayout dialog_root_layout=(RelativeLayout)dialogPopUpMenu.findViewById(R.id.dialog_root_layout);
        LinearLayout play_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.play_layout);
        LinearLayout addplaylist_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.addplaylist_layout);
        LinearLayout edittaginfo_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.edittaginfo_layout);
        LinearLayout functionshare_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.functionshare_layout);
        LinearLayout delete_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.delete_layout);
        LinearLayout playnext_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.playnext_layout);
        LinearLayout addtoqueue_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.addtoqueue_layout);


        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
            }
        });


        // The album's songs are queried once, when the dialog is built; every option then uses
        // this snapshot, and an album with no songs gives a zero-length array.
        final List<Song> songList=AlbumSongLoader.getSongsForAlbum(mContext,album.id);
        final long[] songIdArray = new long[songList.size()];

        for(int i=0;i<songList.size();i++)
        {
            songIdArray[i] = songList.get(i).id;
            Log.i("Song_id",""+songList.get(i).id);
        }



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
                // Play starts from the album id at index 0 rather than from songIdArray.
                MusicPlayer.playAlbum(mContext,album.id,0,false);

            }
        });

        addplaylist_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // The playlist dialog gets the album's id array, whereas the track dialog passes a
                // Song.
                AddPlaylistDialog.newInstance(songIdArray).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");

            }
        });
        edittaginfo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // The album tag editor is given only the title and id; the activity's adapter is
                // refreshed when it closes.
                final EditAlbumTagInfoDIalog editAlbumTagInfoDIalog = EditAlbumTagInfoDIalog.newInstance(album.title,album.id);
                editAlbumTagInfoDIalog.show(mContext.getSupportFragmentManager(), "Edit Album");

                editAlbumTagInfoDIalog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mContext.refreshAdapter();
                    }
                });

            }
        });
        functionshare_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                Utils.shareTracks(mContext,songIdArray);

            }
        });

        delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // position is captured by the listener and passed on with all of the album's song
                // ids.
                Utils.showDeleteDialog(mContext, album.title, songIdArray ,SearchAdapter.this,position,"Delete Album");
            }
        });
        playnext_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();

                MusicPlayer.playNext(mContext, songIdArray, -1, Utils.IdType.NA);

            }
        });

        addtoqueue_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();

                MusicPlayer.addToQueue(mContext,
                        songIdArray, -1, Utils.IdType.NA);

            }
        });


        dialogPopUpMenu.show();

    }
    /**
     * Mirrors the album dialog, using the artist's songs and id.
     */
    private void showPopUpDialogForArtist(int position)
    {

        final Dialog dialogPopUpMenu = new Dialog(mContext,R.style.Customs_dialog_theme);
        dialogPopUpMenu.setContentView(R.layout.dialog_menu_options);

        artist=(Artist)searchResults.get(position);

        TextView cancelTextView=(TextView)dialogPopUpMenu.findViewById(R.id.cancelTextView);
        RelativeLayout dialog_root_layout=(RelativeLayout)dialogPopUpMenu.findViewById(R.id.dialog_root_layout);
        LinearLayout play_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.play_layout);
        LinearLayout addplaylist_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.addplaylist_layout);
        LinearLayout edittaginfo_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.edittaginfo_layout);
        LinearLayout functionshare_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.functionshare_layout);
        LinearLayout delete_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.delete_layout);
        LinearLayout playnext_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.playnext_layout);
        LinearLayout addtoqueue_layout=(LinearLayout)dialogPopUpMenu.findViewById(R.id.addtoqueue_layout);


        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
            }
        });


        // The artist's songs are loaded once when the dialog is built, and every option uses these
        // ids.
        final List<Song> songList= ArtistSongLoader.getSongsForArtist(mContext,artist.id);
        final long[] songIdArray = new long[songList.size()];

        for(int i=0;i<songList.size();i++)
        {
            songIdArray[i] = songList.get(i).id;
            Log.i("Song_id",""+songList.get(i).id);
        }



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
                // Play starts from the artist id at index 0.
                MusicPlayer.playArtist(mContext,artist.id,0,false);

            }
        });

        addplaylist_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                AddPlaylistDialog.newInstance(songIdArray).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");

            }
        });
        edittaginfo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // The artist editor receives the name and the whole id array, so an edit can apply
                // to every loaded song.
                final EditArtistTagInfoDialog editArtistTagInfoDialog = EditArtistTagInfoDialog.newInstance(artist.name,songIdArray);
                editArtistTagInfoDialog.show(mContext.getSupportFragmentManager(), "Edit Artist");
                editArtistTagInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mContext.refreshAdapter();
                    }
                });

            }
        });
        functionshare_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                Utils.shareTracks(mContext,songIdArray);

            }
        });

        delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // The artist name is the label shown in the delete dialog, together with all of
                // the artist's song ids.
                Utils.showDeleteDialog(mContext, artist.name, songIdArray ,SearchAdapter.this,position,"Delete Artist");

            }
        });
        playnext_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                MusicPlayer.playNext(mContext, songIdArray, -1, Utils.IdType.NA);

            }
        });

        addtoqueue_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                MusicPlayer.addToQueue(mContext,
                        songIdArray, -1, Utils.IdType.NA);

            }
        });


        dialogPopUpMenu.show();

    }

}
