/*
 * Shows a list of files and folders, binding each row's name and an icon picked by whether the
 * entry is a directory. A tap looks up the file at the row's current position and hands it to the
 * listener given at construction; what happens next is up to that listener.
 */
package com.evtevan.faplusplayer.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtevan.faplusplayer.R;

import java.io.File;
import java.util.List;

/**
 * The Folder tab's list: folders and audio files. A tap hands the file to the listener.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ItemHolder> {
    /**
     * May be null, in which case the list shows no rows.
     */
    private List<File> arraylist;
    private OnFileClickListener mListener;

    public interface OnFileClickListener {
        void onFileClick(File file);
    }

    public FolderAdapter(List<File> arraylist, OnFileClickListener listener) {
        this.arraylist = arraylist;
        this.mListener = listener;
    }

    /**
     * Scales dp by the screen density and rounds to the nearest pixel; with density 1.5, 5 dp
     * gives 7.5, which rounds to 8.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public List<File> getArraylist() {
        return arraylist;
    }

    /** Swaps the list; the caller notifies. */
    public void updateDataSet(List<File> arraylist) {
        this.arraylist = arraylist;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        File file = arraylist.get(position);
        holder.name.setText(file.getName());
        // The icon is chosen on every bind, because recycled rows may still carry the icon of a
        // different kind of entry.
        holder.icon.setImageResource(file.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_audio_file);
    }

    @Override
    public int getItemCount() {
        return arraylist != null ? arraylist.size() : 0;
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected ImageView icon;
        protected TextView name;

        public ItemHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.fileIcon);
            name = (TextView) view.findViewById(R.id.fileName);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row was removed or is waiting for a layout pass, so the tap is
            // ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && mListener != null) {
                // The file is read from the list at tap time, so it follows the current list even
                // after updateDataSet.
                mListener.onFileClick(arraylist.get(position));
            }
        }
    }
}
