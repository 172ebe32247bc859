package com.evtevan.faplusplayer.activities;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.adapters.NowPlayingSongListAdapter;
import com.evtevan.faplusplayer.dataloaders.QueueLoader;
import com.evtevan.faplusplayer.utils.Helpers;
import com.evtevan.faplusplayer.widgets.FastScroller;

/** The play queue; a tap plays from that song, the row menu acts on it. */
public class NowPlayingListActivity extends BaseActivity {

    private NowPlayingSongListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing_list);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.queue_list);
        recyclerView.setLayoutManager(Helpers.listLayoutManager(this));
        mAdapter = new NowPlayingSongListAdapter(this, QueueLoader.getQueueSongs(this), false, false);
        recyclerView.setAdapter(mAdapter);
        ((FastScroller) findViewById(R.id.queue_fastscroller)).setRecyclerView(recyclerView);
    }

    /**
     * Lists the player's queue again. The adapter calls it after it changed the queue; a queue
     * change is not followed here on its own, since the adapter and the delete dialog reload the
     * shown list themselves right after changing the queue.
     */
    public void reloadAdapter() {
        mAdapter.updateDataSet(QueueLoader.getQueueSongs(this));
        mAdapter.notifyDataSetChanged();
    }

    /** The rows mark the song that plays. */
    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        mAdapter.notifyDataSetChanged();
    }
}
