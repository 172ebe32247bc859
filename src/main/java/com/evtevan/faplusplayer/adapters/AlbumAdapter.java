/*
 * Shows a list of albums as RecyclerView rows with title, artist, song count and cover art, and
 * routes taps to album actions. Cover art loads asynchronously through Universal Image Loader.
 * When isGrid is set, the load callbacks recolor each row's footer and text from a Palette swatch
 * of the cover, or fall back to the theme colors if the load fails. Tapping a row opens
 * AlbumSongsActivity for that album's id. Tapping the overflow icon builds a custom dialog whose
 * actions play, queue, share, delete, retag or add that album's songs to a playlist. Binding, the
 * bubble text, the click handlers and the dialog all read the one arraylist field, which
 * updateDataSet or reloadAlbums replace wholesale.
 */
package com.evtevan.faplusplayer.adapters;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evtevan.faplusplayer.MusicPlayer;
import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.activities.AlbumSongsActivity;
import com.evtevan.faplusplayer.dataloaders.AlbumLoader;
import com.evtevan.faplusplayer.dataloaders.AlbumSongLoader;
import com.evtevan.faplusplayer.dialogs.AddPlaylistDialog;
import com.evtevan.faplusplayer.dialogs.EditAlbumTagInfoDIalog;
import com.evtevan.faplusplayer.models.Album;
import com.evtevan.faplusplayer.models.Song;
import com.evtevan.faplusplayer.utils.Helpers;
import com.evtevan.faplusplayer.utils.Utils;
import com.evtevan.faplusplayer.widgets.BubbleTextGetter;

import java.util.List;

/**
 * Also implements BubbleTextGetter, giving the fast-scroll bubble a one-character label for any
 * position.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ItemHolder> implements BubbleTextGetter {
    /**
     * May be null: getItemCount reports zero rows for null, while the other readers index into it
     * directly.
     */
    private List<Album> arraylist;
    /**
     * Used for resources, starting activities, theme lookups and the support FragmentManager that
     * hosts the child dialogs, so it must be an AppCompatActivity.
     */
    private AppCompatActivity mContext;
    /**
     * Gates the footer and text recoloring in the image-load callbacks; the constructor starts it
     * at false.
     */
    private boolean isGrid;

    public AlbumAdapter(AppCompatActivity context, List<Album> arraylist) {
        this.arraylist = arraylist;
        mContext = context;
        isGrid = false;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent means the item root's own layout_params are not applied to
        // the row.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_album_list, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, final int i) {
        final Album localItem = arraylist.get(i);


        itemHolder.title.setText(localItem.title);
        itemHolder.artist.setText(localItem.artistName);
        // The count is turned into a String first, because TextView.setText(int) would treat the
        // number as a string resource id.
        itemHolder.songCountTextView.setText(localItem.songCount+"");
        // The quantity picks the plural form and is also formatted into it, so 1 and 5 can select
        // different wordings.
        String pluralSong = mContext.getResources().getQuantityString(R.plurals.Newsongs,localItem.songCount,localItem.songCount);
        itemHolder.songsTextView.setText(pluralSong);
        // The placeholder is set before the async load so a recycled row does not keep showing the
        // previous album's cover while the new one loads.
        itemHolder.albumArt.setImageResource(R.drawable.default_albums);
        // The cover is cached in memory, and the default album drawable replaces it when loading
        // fails.
        ImageLoader.getInstance().displayImage(Utils.getAlbumArtUri(localItem.id).toString(),
                itemHolder.albumArt,
                new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .showImageOnFail(R.drawable.default_albums)
                        .build(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (isGrid) {
                            new Palette.Builder(loadedImage).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    // The vibrant swatch is preferred and the muted one is the
                                    // fallback. If neither exists, the footer and text keep
                                    // whatever colors the view already had, which may come from a
                                    // recycled row.
                                    Palette.Swatch swatch = palette.getVibrantSwatch();
                                    if (swatch != null) {
                                        int color = swatch.getRgb();
                                        itemHolder.footer.setBackgroundColor(color);
                                        // The swatch's title text color goes through
                                        // Utils.getBlackWhiteColor, and title and artist share the
                                        // result.
                                        int textColor = Utils.getBlackWhiteColor(swatch.getTitleTextColor());
                                        itemHolder.title.setTextColor(textColor);
                                        itemHolder.artist.setTextColor(textColor);
                                    } else {
                                        Palette.Swatch mutedSwatch = palette.getMutedSwatch();
                                        if (mutedSwatch != null) {
                                            int color = mutedSwatch.getRgb();
                                            itemHolder.footer.setBackgroundColor(color);
                                            int textColor = Utils.getBlackWhiteColor(mutedSwatch.getTitleTextColor());
                                            itemHolder.title.setTextColor(textColor);
                                            itemHolder.artist.setTextColor(textColor);
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (isGrid) {
                            // A color of 0 is fully transparent in ARGB, which clears any tint
                            // left from an earlier bind.
                            itemHolder.footer.setBackgroundColor(0);
                            if (mContext != null) {
                                // Falls back to the theme's primary text color from the app theme
                                // engine, looked up with the key from Helpers.getATEKey.
                                int textColor = Config.textColorPrimary(mContext, Helpers.getATEKey(mContext));
                                itemHolder.title.setTextColor(textColor);
                                itemHolder.artist.setTextColor(textColor);
                            }
                        }

                    }
                });

        if(Utils.isLollipop()) {
            // A distinct name per position lets the cover act as a shared element in activity
            // transitions. setTransitionName exists only from Lollipop onward.
            itemHolder.albumArt.setTransitionName("transition_album_art" + i);
        }
        itemHolder.moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position now: rows that moved since they were bound keep no stale one.
                int position = itemHolder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION)
                    showPopUpDialog(position);
            }
        });

    }





    @Override
    public int getItemCount() {
        return (arraylist != null)
                ? arraylist.size() : 0;
    }

    /**
     * Only swaps the reference and sends no notify call, so the caller must trigger a refresh.
     */
    public void updateDataSet(List<Album> arraylist) {
        this.arraylist = arraylist;
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // Returns an empty label for a null or empty list. Otherwise a leading digit collapses to
        // "#", so "1989" gives "#" and "Abbey Road" gives "A", with the letter's case kept.
        if (arraylist == null || arraylist.size() == 0)
            return "";
        Character ch = arraylist.get(pos).title.charAt(0);

        if (Character.isDigit(ch))
            return "#";

        return Character.toString(ch);
    }

    /**
     * A non-static inner class, so its click handler can reach the adapter's arraylist and
     * mContext.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title, artist,songCountTextView,songsTextView;
        protected ImageView albumArt,moreImageView;
        protected View footer;

        public ItemHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.album_title);
            this.artist = (TextView) view.findViewById(R.id.album_artist);
            this.albumArt = (ImageView) view.findViewById(R.id.album_art);
            this.songCountTextView = (TextView) view.findViewById(R.id.songCountTextView);
            this.songsTextView = (TextView) view.findViewById(R.id.songsTextView);
            this.moreImageView = (ImageView) view.findViewById(R.id.moreImageView);
            this.footer = view.findViewById(R.id.footer);
            // The whole row is the click target; the overflow icon has its own listener set during
            // binding.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, AlbumSongsActivity.class);
            // The position is read at click time, and the album id is passed under the "album_id"
            // extra.
            intent.putExtra("album_id", arraylist.get(getAdapterPosition()).id);

            mContext.startActivity(intent);

        }


    }

    /**
     * Returns the field itself, so changes a caller makes show up in the adapter without any
     * notify call.
     */
    public List<Album> getArraylist() {
        return arraylist;
    }

    /**
     * Wires every menu action before showing the dialog. All the listeners share the position
     * passed in when the menu was opened and the song id array built here.
     */
    private void showPopUpDialog(final int position){

        final Dialog dialogPopUpMenu = new Dialog(mContext,R.style.Customs_dialog_theme);
        dialogPopUpMenu.setContentView(R.layout.dialog_menu_options);
        TextView cancelTextView = (TextView) dialogPopUpMenu.findViewById(R.id.cancelTextView);
        RelativeLayout dialog_root_layout=(RelativeLayout)dialogPopUpMenu.findViewById(R.id.dialog_root_layout);
        LinearLayout play_layout = (LinearLayout)dialogPopUpMenu.findViewById(R.id.play_layout);
        LinearLayout addplaylist_layout = (LinearLayout)dialogPopUpMenu.findViewById(R.id.addplaylist_layout);
        LinearLayout edittaginfo_layout = (LinearLayout)dialogPopUpMenu.findViewById(R.id.edittaginfo_layout);
        LinearLayout functionshare_layout = (LinearLayout)dialogPopUpMenu.findViewById(R.id.functionshare_layout);
        LinearLayout delete_layout = (LinearLayout)dialogPopUpMenu.findViewById(R.id.delete_layout);
        LinearLayout playnext_layout = (LinearLayout)dialogPopUpMenu.findViewById(R.id.playnext_layout);
        LinearLayout addtoqueue_layout = (LinearLayout)dialogPopUpMenu.findViewById(R.id.addtoqueue_layout);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
            }
        });
        // The album's songs are queried on the calling thread before the dialog appears. Their ids
        // are gathered once for the playlist, share, delete, play-next and queue actions.
        List<Song> songList = AlbumSongLoader.getSongsForAlbum(mContext,arraylist.get(position).id);
        final long[] songIdArray = new long[songList.size()];
        for(int i=0;i<songList.size();i++){
            songIdArray[i] = songList.get(i).id;
            Log.i("Song_id",""+songList.get(i).id);
        }



        //for dialog root layout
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
                // Play works from the album id, not from songIdArray.
                MusicPlayer.playAlbum(mContext,arraylist.get(position).id,0,false);
            }
        });

        addplaylist_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // The playlist picker gets the album's song ids, and the activity's support
                // FragmentManager hosts it.
                AddPlaylistDialog.newInstance(songIdArray).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
            }
        });



        edittaginfo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                final EditAlbumTagInfoDIalog editAlbumTagInfoDIalog = EditAlbumTagInfoDIalog.newInstance(arraylist.get(position).title,arraylist.get(position).id);
                editAlbumTagInfoDIalog.show(mContext.getSupportFragmentManager(),"Edit Album");
                // The dismiss listener is attached after show. When the tag editor closes,
                // reloadAlbums refreshes the list so edited titles appear.
                editAlbumTagInfoDIalog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.i("album_tag","onDismiss Called");
                        reloadAlbums(position);
                    }
                });
            }
        });

        functionshare_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // Shares the album's tracks by their song ids.
                Utils.shareTracks(mContext,songIdArray);
            }
        });

        delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // Passes the title, the song ids, this adapter and the row position to the shared
                // delete dialog.
                Utils.showDeleteDialog(mContext,arraylist.get(position).title,songIdArray,AlbumAdapter.this,position,"Delete Album");
            }
        });

        playnext_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // Play-next and add-to-queue pass the same -1 and IdType.NA arguments with the
                // album's song ids.
                MusicPlayer.playNext(mContext, songIdArray, -1, Utils.IdType.NA);
            }
        });

        addtoqueue_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                MusicPlayer.addToQueue(mContext, songIdArray, -1, Utils.IdType.NA);
            }
        });
        // Shown only after every listener has been attached.
        dialogPopUpMenu.show();
    }

    /**
     * Reloads every album through AlbumLoader and replaces the list. notifyDataSetChanged redraws
     * all rows, and notifyItemChanged then also flags the given position.
     */
    public void reloadAlbums(int position){

        arraylist = AlbumLoader.getAllAlbums(mContext);

        notifyDataSetChanged();
        notifyItemChanged(position);


    }
}
