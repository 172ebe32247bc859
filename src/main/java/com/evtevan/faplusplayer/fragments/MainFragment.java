/*
 * Runs the main library screen: a five-tab pager of child list fragments above a now-playing card
 * with title, artist, album art, a progress bar and a play/pause control. onCreateView builds the
 * pager, binds the card's views and registers this fragment with the hosting BaseActivity as its
 * music state listener. Card data always comes from MusicPlayer's static getters. onMetaChanged
 * refreshes the card and re-syncs the button, and a self-reposting runnable keeps the progress bar
 * moving while playback runs. Child fragments call back through messageFromChildToParent to
 * refresh the title and artist. The pager, context and top container are kept in static fields, so
 * other code can reach the most recently created instance.
 */
package com.evtevan.faplusplayer.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.appthemeengine.Config;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evtevan.faplusplayer.MusicPlayer;
import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.activities.BaseActivity;
import com.evtevan.faplusplayer.activities.NowPlayingActivity;
import com.evtevan.faplusplayer.dataloaders.SongLoader;
import com.evtevan.faplusplayer.listeners.MusicStateListener;
import com.evtevan.faplusplayer.models.Song;
import com.evtevan.faplusplayer.utils.Helpers;
import com.evtevan.faplusplayer.utils.NavigationUtils;
import com.evtevan.faplusplayer.utils.PreferencesUtility;
import com.evtevan.faplusplayer.utils.Utils;
import com.evtevan.faplusplayer.widgets.PlayPauseButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives playback callbacks from the hosting BaseActivity and messages from its child pages. It
 * pushes state into the card views bound in onCreateView, so no callback should arrive before that
 * method has run.
 */
public class MainFragment extends Fragment implements MusicStateListener,
        FolderSelectionFragment.OnChildFragmentInteractionListener,
        SongsFragment.OnChildFragmentInteractionListener {

    /**
     * Reassigned on every onCreateView, so it always points at the pager of the most recently
     * created view.
     */
    public static ViewPager viewPager;
    /**
     * Set to the hosting activity in onCreate; being static, it holds whichever instance ran
     * onCreate last.
     */
    public static Context context;
    /**
     * Built in setupViewPager and stays null when the layout has no pager; the page listener and
     * checkChildFragment both test for null before using it.
     */
    Adapter adapter;
    PreferencesUtility mPreferences;
    ImageView searchImageView;
    ImageView shuffleImageView;

    private ImageView playPauseImageView;
    private TextView mTitle, mArtist;
    private ImageView mAlbumArt;
    /**
     * Set true by a user tap on play/pause and reset to false by the next updateNowplayingCard.
     */
    private boolean duetoplaypause = false;
    /**
     * Read by the progress runnable so it stops rescheduling itself while the fragment is paused.
     */
    private boolean fragmentPaused = false;
    private OnFragmentInteractionListener mListener;
    private View rootView;
    private PlayPauseButton mPlayPause;
    private View playPauseWrapper;
    private ProgressBar mProgress;
    public static View topContainer;

    /**
     * Each progress tick decrements this and increments it back only when it reposts, so a
     * reposting tick leaves it unchanged and a tick that stops leaves it one lower.
     */
    int overflowcounter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = PreferencesUtility.getInstance(getActivity());

        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_main, container, false/*attachToRoot*/);

        // Keeps the inflated root in the field; the local of the same name is the one returned
        // below.
        this.rootView = rootView;

        // The pager is only configured when the layout supplies it.
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupViewPager(viewPager);
            // With five pages, a limit of five keeps every page's view alive, so switching tabs
            // does not rebuild the child lists.
            viewPager.setOffscreenPageLimit(5);
        }

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // Tab labels come from Adapter.getPageTitle, i.e. the titles passed to addFragment.
        tabLayout.setupWithViewPager(viewPager);


        searchImageView = (ImageView) rootView.findViewById(R.id.searchImageView);
        shuffleImageView = (ImageView) rootView.findViewById(R.id.shuffleImageView);

        playPauseImageView = (ImageView) rootView.findViewById(R.id.playPauseImageView);

        mPlayPause = (PlayPauseButton) rootView.findViewById(R.id.play_pause);
        playPauseWrapper = rootView.findViewById(R.id.play_pause_wrapper);
        // Clicks are taken on the wrapper view rather than the animated button, giving a larger
        // touch target that drives both the button and the image icon.
        playPauseWrapper.setOnClickListener(mPlayPauseListener);

        mTitle = (TextView) rootView.findViewById(R.id.title);
        mArtist = (TextView) rootView.findViewById(R.id.artist);
        mAlbumArt = (ImageView) rootView.findViewById(R.id.album_art_nowplayingcard);
        topContainer = rootView.findViewById(R.id.topContainer);

        mProgress = (ProgressBar) rootView.findViewById(R.id.song_progress_normal);

        // Tints the button with the theme engine's accent colour for the current theme key.
        mPlayPause.setColor(Config.accentColor(getActivity(), Helpers.getATEKey(getActivity())));


        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);

        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.navigateToSearch(getActivity());
            }
        });

        shuffleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the now-playing screen and passes "SUDDEN_SHUFFLE" under the "FROM" extra,
                // letting that activity tell how it was opened.
                Intent foregroundIntent = new Intent(getActivity(), NowPlayingActivity.class);
                foregroundIntent.putExtra("FROM", "SUDDEN_SHUFFLE");
                getActivity().startActivity(foregroundIntent);
                // Must follow startActivity directly for Android to apply the slide-up transition
                // instead of the default.
                getActivity().overridePendingTransition(R.anim.my_slide_in_from_bottom, R.anim.my_slide_stay);


                Toast.makeText(getActivity(), "Sudden shuffle turned on", Toast.LENGTH_LONG).show();
            }
        });

        // On each tab selection the newly shown child page is asked to refresh.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Index 4 is the fifth page added in setupViewPager, the playlists tab.
                if (position == 4) {
                    showInterstitialAd();
                }

                // Any exception from a child refresh is logged and swallowed, so a swipe never
                // crashes the screen.
                try {
                    if (adapter != null) {

                        // getItem returns the instance stored in the adapter's own list, not one
                        // looked up in the fragment manager.
                        Fragment fragment = adapter.getItem(position);

                        if (fragment != null) {
                            if (fragment instanceof SongsFragment) {

                                Log.i("SongFragment", "Found");

                                SongsFragment songsFragment = (SongsFragment) fragment;
                                // Reloads only when the list already has items; an adapter that is
                                // null or empty is left alone. Albums, artists and playlists
                                // follow the same rule.
                                if (songsFragment.mAdapter != null && songsFragment.mAdapter.getArraylist().size() > 0) {
                                    Log.i("song_if_OnPag", "Called");
                                    songsFragment.reloadAdapter();
                                }
                            } else if (fragment instanceof AlbumFragment) {
                                Log.i("AlbumFragment", "Found");

                                AlbumFragment albumFragment = (AlbumFragment) fragment;
                                if (albumFragment.mAdapter != null && albumFragment.mAdapter.getArraylist().size() > 0) {
                                    albumFragment.reloadAdapter();
                                }
                            } else {
                                if (fragment instanceof ArtistFragment) {
                                    Log.i("ArtistFragment", "Found");
                                    ArtistFragment artistFragment = (ArtistFragment) fragment;
                                    if (artistFragment.mAdapter != null && artistFragment.mAdapter.getArraylist().size() > 0) {
                                        Log.i("artist_if_OnPag", "Called");
                                        artistFragment.reloadAdapter();
                                    }
                                } else if (fragment instanceof FolderSelectionFragment) {
                                    Log.i("FolderSelectionFragment", "Found");

                                    FolderSelectionFragment folderSelectionFragment = (FolderSelectionFragment) fragment;

                                    // Unlike the other pages, the folder page is resumed on every
                                    // selection with no item check.
                                    folderSelectionFragment.myResume();
                                } else {
                                    if (fragment instanceof PlaylistFragment) {
                                        Log.i("PlaylistFragment", "Found");
                                        PlaylistFragment playlistFragment = (PlaylistFragment) fragment;
                                        if (playlistFragment.mAdapter != null && playlistFragment.mAdapter.getArraylist().size() > 0) {
                                            playlistFragment.myResume();
                                        }
                                    }
                                }
                            }
                        } else {
                            Log.i("fragment_onPageChange", "null");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("onPageChange", "excep");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        return rootView;
    }

    public static void showInterstitialAd() {
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * The order of addFragment calls fixes the tab indexes: 0 songs, 1 albums, 2 artists, 3
     * folders, 4 playlists. The page listener relies on index 4 and checkChildFragment on index 3.
     * The child fragment manager nests the pages inside this fragment.
     */
    private void setupViewPager(final ViewPager viewPager) {
        adapter = new Adapter(getChildFragmentManager());

        adapter.addFragment(new SongsFragment(), getString(R.string.songs));
        adapter.addFragment(new AlbumFragment(), getString(R.string.albums));
        adapter.addFragment(new ArtistFragment(), getString(R.string.artists));
        adapter.addFragment(new FolderSelectionFragment(), getString(R.string.folder));

        adapter.addFragment(new PlaylistFragment(), getString(R.string.playlists));

        viewPager.setAdapter(adapter);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Makes the next progress tick finish without reposting; the loop restarts only when
        // updateNowplayingCard posts it again.
        fragmentPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void restartLoader() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    /**
     * Called by the activity when the track changes: the card is rebuilt first, then the button
     * state is reconciled with the player.
     */
    @Override
    public void onMetaChanged() {
        updateNowplayingCard();
        updateState();
    }

    /**
     * Resolves title and artist in three steps. A real audio id (for example 42) is looked up
     * through SongLoader. An id of -1 falls back to MusicPlayer's track and artist names, showing
     * "Track Name" or "Artist Name" when either is null or empty. An exception from the lookup,
     * such as a null song, takes the same fallback in the catch.
     */
    public void updateNowplayingCard() {
        try {
            Log.i("try", "Called");
            if (MusicPlayer.getCurrentAudioId() != -1) {
                Song song = SongLoader.getSongForID(getActivity(), MusicPlayer.getCurrentAudioId());

                Log.i("getTrackName_new", song.title);
                mTitle.setText(song.title);
                mArtist.setText(song.artistName);

            } else {
                Log.i("else", "Called -1");
                if (MusicPlayer.getTrackName() != null && !MusicPlayer.getTrackName().equals(""))
                    mTitle.setText(MusicPlayer.getTrackName());
                else
                    mTitle.setText("Track Name");

                if (MusicPlayer.getArtistName() != null && !MusicPlayer.getArtistName().equals(""))
                    mArtist.setText(MusicPlayer.getArtistName());
                else
                    mArtist.setText("Artist Name");
            }
        } catch (Exception e) {
            Log.i("catch", "Called");

            e.printStackTrace();

            if (MusicPlayer.getTrackName() != null && !MusicPlayer.getTrackName().equals(""))
                mTitle.setText(MusicPlayer.getTrackName());
            else
                mTitle.setText("Track Name");

            if (MusicPlayer.getArtistName() != null && !MusicPlayer.getArtistName().equals(""))
                mArtist.setText(MusicPlayer.getArtistName());
            else
                mArtist.setText("Artist Name");
        }

        try {
            // A second pass: if a lookup produced an empty title or artist, the raw MusicPlayer
            // value is written instead of leaving the field blank.
            if (mTitle.getText().toString().equals("")) {
                mTitle.setText(MusicPlayer.getTrackName());
                Log.i("Track_name", mTitle.getText().toString());
            }

            if (mArtist.getText().toString().equals("")) {
                mArtist.setText(MusicPlayer.getArtistName());
                Log.i("Artist_name", mArtist.getText().toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        loadImage();


        duetoplaypause = false;

        // The bar's maximum takes the same units as MusicPlayer.position, which the progress
        // runnable writes into it; both are narrowed to int.
        mProgress.setMax((int) MusicPlayer.duration());
        // Posting on the progress bar runs the tick on the UI thread; each call adds another post
        // to the queue.
        mProgress.postDelayed(mUpdateProgress, 10);
    }

    /**
     * Loads the current album's art into the card through Universal Image Loader with in-memory
     * caching. A failed load shows the fallback drawable and then calls loadImage again after 50
     * ms, so retries continue as long as loading keeps failing. Exceptions thrown while building
     * the request are logged and dropped.
     */
    public void loadImage() {

        try {
            ImageLoader.getInstance().displayImage(Utils.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()).toString(), mAlbumArt,
                    new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.ic_empty_music2).build(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadImage();
                                }
                            }, 50);

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        } catch (Exception e) {
            Log.i("load_image", "catch");
            e.printStackTrace();
        }

    }


    /**
     * Flips the button and icon at once so the tap feels instant, then toggles playback in a
     * posted runnable, which runs only after this click handler has returned.
     */
    private final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            duetoplaypause = true;

            // isPlayed is the button's own state, not the player's; updateState later reconciles
            // the two.
            if (!mPlayPause.isPlayed()) {

                mPlayPause.setPlayed(true);
                mPlayPause.startAnimation();
                playPauseImageView.setImageResource(R.drawable.icon_pause);
            } else {
                mPlayPause.setPlayed(false);
                mPlayPause.startAnimation();
                playPauseImageView.setImageResource(R.drawable.icon_play);
            }


            Handler myHandler = new Handler();
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    MusicPlayer.playOrPause();

                    // Re-sync the mute state a few times while playback switches
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.updateMuteState();
                        }
                    }, 200);
                    // The three checks land 200, 400 and 600 ms after the toggle.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.updateMuteState();
                        }
                    }, 400);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.updateMuteState();
                        }
                    }, 600);
                }
            }, 0);
        }
    };


    /**
     * Starts the animation only when the button disagrees with the player, so repeated meta
     * callbacks do not replay it.
     */
    public void updateState() {

        if (MusicPlayer.isPlaying()) {
            if (!mPlayPause.isPlayed()) {
                mPlayPause.setPlayed(true);
                mPlayPause.startAnimation();
            }
        } else {
            if (mPlayPause.isPlayed()) {
                mPlayPause.setPlayed(false);
                mPlayPause.startAnimation();
            }
        }
    }

    /**
     * Copies the player position into the bar and, while playing, reposts itself, keeping the icon
     * in step with playback.
     */
    public Runnable mUpdateProgress = new Runnable() {

        @Override
        public void run() {

            long pos = MusicPlayer.position();

            mProgress.setProgress((int) pos);

            overflowcounter--;

            if (MusicPlayer.isPlaying()) {

                // The delay lands about half a second past the next whole second: for pos 2300 it
                // is 1500 - 300 = 1200 ms, and for pos 2999 it is 501 ms. It always lies between
                // 501 and 1500 ms.
                int remTime = (int) (1500 - (pos % 1000));

                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    mProgress.postDelayed(mUpdateProgress, remTime);
                }

                playPauseImageView.setImageResource(R.drawable.icon_pause);
            } else {

                // Drops any tick still queued for this runnable once playback has stopped.
                mProgress.removeCallbacks(this);

                playPauseImageView.setImageResource(R.drawable.icon_play);
            }

        }
    };


    /**
     * Applies the same title and artist resolution as the first step of updateNowplayingCard,
     * without touching the art or progress. Child fragments reach it through
     * messageFromChildToParent.
     */
    public void updateTitleArtist() {
        Log.i("updateTitleArtist", "Called");
        try {
            Log.i("try", "Called");
            if (MusicPlayer.getCurrentAudioId() != -1) {
                Song song = SongLoader.getSongForID(getActivity(), MusicPlayer.getCurrentAudioId());

                Log.i("getTrackName_new", song.title);
                mTitle.setText(song.title);
                mArtist.setText(song.artistName);

            } else {
                Log.i("else", "Called -1");
                if (MusicPlayer.getTrackName() != null && !MusicPlayer.getTrackName().equals(""))
                    mTitle.setText(MusicPlayer.getTrackName());
                else
                    mTitle.setText("Track Name");

                if (MusicPlayer.getArtistName() != null && !MusicPlayer.getArtistName().equals(""))
                    mArtist.setText(MusicPlayer.getArtistName());
                else
                    mArtist.setText("Artist Name");
            }
        } catch (Exception e) {
            Log.i("catch", "Called");

            e.printStackTrace();

            if (MusicPlayer.getTrackName() != null && !MusicPlayer.getTrackName().equals(""))
                mTitle.setText(MusicPlayer.getTrackName());
            else
                mTitle.setText("Track Name");

            if (MusicPlayer.getArtistName() != null && !MusicPlayer.getArtistName().equals(""))
                mArtist.setText(MusicPlayer.getArtistName());
            else
                mArtist.setText("Artist Name");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface, otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host when detached.
        mListener = null;
    }

    @Override
    public void messageFromChildToParent(String myString) {

        Log.i("TAG", myString);

        updateTitleArtist();

    }

    /**
     * Returns backFolder's result only when page 3 is showing, the adapter exists and that page is
     * the folder fragment. Every other case, including a null pager, returns false.
     */
    public boolean checkChildFragment() {

        boolean returnvalue = false;

        if (viewPager != null) {
            if (viewPager.getCurrentItem() == 3) {

                if (adapter != null) {
                    Log.i("3rdFragment", "Found");

                    Fragment fragment = adapter.getItem(3);
                    if (fragment instanceof FolderSelectionFragment) {
                        Log.i("FolderSelectionFragment", "Found");

                        FolderSelectionFragment folderSelectionFragment = (FolderSelectionFragment) fragment;

                        returnvalue = folderSelectionFragment.backFolder();
                    }
                } else {
                    Log.i("FolderFragment", "Not Found");
                }
            } else {
                Log.i("OtherFragment", "Found");
            }
        } else {
            Log.i("ViewPager", "Null");
        }

        return returnvalue;
    }


    /**
     * Implemented by the host activity, as onAttach enforces.
     */
    public interface OnFragmentInteractionListener {
        void messageFromParentFragmentToActivity(String string);
    }

    /**
     * Keeps fragments and titles in two index-aligned lists; addFragment always appends to both,
     * so a position valid for one is valid for the other. Positions at or past getCount throw
     * IndexOutOfBoundsException.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * setupViewPager adds every page before handing the adapter to the pager.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }

    }

}
