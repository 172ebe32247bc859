/*
 * Binds a list of Artist models to RecyclerView rows showing the name, an album label, a song
 * count and a default image; tapping a row opens the artist screen, and the "more" icon opens a
 * custom options dialog. The dialog loads the artist's songs into an id array once, when it opens,
 * and its actions pass that array to the player, playlist, share, tag-edit and delete helpers. The
 * list field is shared by binding, clicks, fast-scroll bubble text and reloading. updateDataSet
 * swaps the list without notifying the RecyclerView, while reloadArtists refetches the list and
 * does notify.
 */
package com.evtevan.faplusplayer.adapters;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.ColorInt;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevan.faplusplayer.MusicPlayer;
import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.dataloaders.ArtistLoader;
import com.evtevan.faplusplayer.dataloaders.ArtistSongLoader;
import com.evtevan.faplusplayer.dialogs.AddPlaylistDialog;
import com.evtevan.faplusplayer.dialogs.EditArtistTagInfoDialog;
import com.evtevan.faplusplayer.models.Artist;
import com.evtevan.faplusplayer.models.Song;
import com.evtevan.faplusplayer.utils.NavigationUtils;
import com.evtevan.faplusplayer.utils.Utils;
import com.evtevan.faplusplayer.widgets.BubbleTextGetter;

import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ItemHolder> implements BubbleTextGetter {

    private AppCompatActivity mContext;
    /**
     * Backing list read by every bind and click; it may be null, which getItemCount and
     * getTextToShowInBubble both handle.
     */
    private List<Artist> arraylist;
    private boolean isGrid;

    public ArtistAdapter(AppCompatActivity context, List<Artist> arraylist) {
        this.arraylist = arraylist;
        this.mContext = context;
        this.isGrid = false;
    }

    /**
     * Forces the alpha byte to fully opaque while keeping the RGB bits, so 0x00336699 becomes
     * 0xFF336699.
     */
    public static int getOpaqueColor(@ColorInt int color) {
        return 0xFF000000 | color;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View v = inflater.inflate(R.layout.item_artist, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, final int i) {
        final Artist localItem = arraylist.get(i);

        itemHolder.name.setText(localItem.name);
        String albumLabel = Utils.makeLabel(this.mContext, R.plurals.Nalbums, localItem.albumCount);
        Utils.makeLabel(this.mContext, R.plurals.Nsongs, localItem.songCount);
        itemHolder.albums.setText(albumLabel);

        // Appending an empty string turns the count into text; passing the bare int to setText
        // would treat it as a string resource id instead.
        itemHolder.songCountTextView.setText(localItem.songCount + "");
        // getQuantityString chooses the plural form from songCount and also formats that count
        // into the string, so the count is passed twice.
        String pluralSong = mContext.getResources().getQuantityString(R.plurals.Newsongs, localItem.songCount, localItem.songCount);
        itemHolder.songsTextView.setText(pluralSong);
        itemHolder.artistImage.setImageResource(R.drawable.default_artists);

        itemHolder.moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUpDialog(i);
            }
        });

    }

    public List<Artist> getArraylist() {
        return arraylist;
    }

    /**
     * Builds and shows the options dialog for the artist at position; every option dismisses the
     * dialog before starting its action.
     */
    private void showPopUpDialog(final int position) {

        final Dialog dialogPopUpMenu = new Dialog(mContext, R.style.Customs_dialog_theme);
        dialogPopUpMenu.setContentView(R.layout.dialog_menu_options);
        TextView cancelTextView = (TextView) dialogPopUpMenu.findViewById(R.id.cancelTextView);
        RelativeLayout dialog_root_layout = (RelativeLayout) dialogPopUpMenu.findViewById(R.id.dialog_root_layout);
        LinearLayout play_layout = (LinearLayout) dialogPopUpMenu.findViewById(R.id.play_layout);
        LinearLayout addplaylist_layout = (LinearLayout) dialogPopUpMenu.findViewById(R.id.addplaylist_layout);
        LinearLayout edittaginfo_layout = (LinearLayout) dialogPopUpMenu.findViewById(R.id.edittaginfo_layout);

        LinearLayout functionshare_layout = (LinearLayout) dialogPopUpMenu.findViewById(R.id.functionshare_layout);
        LinearLayout delete_layout = (LinearLayout) dialogPopUpMenu.findViewById(R.id.delete_layout);
        LinearLayout playnext_layout = (LinearLayout) dialogPopUpMenu.findViewById(R.id.playnext_layout);
        LinearLayout addtoqueue_layout = (LinearLayout) dialogPopUpMenu.findViewById(R.id.addtoqueue_layout);


        // clickListeners
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
            }
        });
        // The songs are fetched synchronously here, before the dialog is shown, so all options
        // except Play use this one snapshot of song ids.
        List<Song> songList = ArtistSongLoader.getSongsForArtist(mContext, arraylist.get(position).id);
        final long[] songIdArray = new long[songList.size()];
        for (int i = 0; i < songList.size(); i++) {
            songIdArray[i] = songList.get(i).id;
            Log.i("Song_id", songList.get(i).id + "");
        }

        // Tapping the dialog's root layout dismisses it, which acts as tap-outside-to-close for
        // this full-layout dialog.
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
                // Play starts from the artist id rather than songIdArray, beginning at index 0
                // with the false flag.
                MusicPlayer.playArtist(mContext, arraylist.get(position).id, 0, false);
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
                EditArtistTagInfoDialog editArtistTagInfoDialog = EditArtistTagInfoDialog.newInstance(arraylist.get(position).name, songIdArray);
                editArtistTagInfoDialog.show(mContext.getSupportFragmentManager(), "Edit Artist");

                // The listener is attached after show(); when the tag editor closes, the whole
                // artist list is reloaded so edited names appear in the list.
                editArtistTagInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.i("artist_tag", "onDismiss Called");
                        reloadArtists(position);
                    }
                });

            }
        });
        functionshare_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                Utils.shareTracks(mContext, songIdArray);
            }
        });
        delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // The adapter and position are handed to the shared delete dialog together with
                // the song ids, so that helper can refer back to this row.
                Utils.showDeleteDialog(mContext, arraylist.get(position).name, songIdArray, ArtistAdapter.this, position, "Delete Artist");
            }
        });
        playnext_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUpMenu.dismiss();
                // Both queue actions pass -1 and IdType.NA because the ids come from an artist's
                // songs rather than from a single album or playlist source.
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

        dialogPopUpMenu.show();

    }

    @Override
    public int getItemCount() {
        // A null list reports zero items instead of throwing.
        return arraylist != null ? arraylist.size() : 0;
    }

    /**
     * Caches the row's views once per holder; the whole row is the click target for navigation.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView name;
        protected TextView albums;
        protected ImageView artistImage;
        protected TextView songCountTextView;
        protected TextView songsTextView;
        protected ImageView moreImageView;
        protected View footer;

        public ItemHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.artist_name);
            albums = (TextView) view.findViewById(R.id.album_song_count);
            artistImage = (ImageView) view.findViewById(R.id.artistImage);
            songCountTextView = (TextView) view.findViewById(R.id.songCountTextView);
            songsTextView = (TextView) view.findViewById(R.id.songsTextView);
            moreImageView = (ImageView) view.findViewById(R.id.moreImageView);
            footer = view.findViewById(R.id.footer);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Unlike the menu listener, this reads getAdapterPosition at click time, so it uses
            // the row's current position in the list.
            NavigationUtils.navigateToArtist(mContext, arraylist.get(this.getAdapterPosition()).id);
        }

    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // Returns the first character of the artist name for the fast-scroll bubble, or an empty
        // string when the list is null or empty.
        return arraylist == null || arraylist.size() == 0 ? "" : Character.toString(arraylist.get(pos).name.charAt(0));
    }

    /**
     * Only replaces the reference; callers must notify the RecyclerView themselves for the rows to
     * redraw.
     */
    public void updateDataSet(List<Artist> arrayList) {
        this.arraylist = arrayList;
    }

    /**
     * Reloads every artist from the loader, not just the one at position, then signals a full data
     * change followed by a change at position.
     */
    public void reloadArtists(int position) {
        this.arraylist = ArtistLoader.getAllArtists(mContext);
        notifyDataSetChanged();
        notifyItemChanged(position);
    }
}
