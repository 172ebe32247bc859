/*
 * Starts the app's screens. Each method builds an Intent for one activity and puts the album or
 * artist id into a long extra under the public EXTRA_ keys. The navigateTo methods take an
 * Activity and start from it directly, with an optional scene transition or slide animation. The
 * goTo methods accept any Context and go through start, which adds the new-task flag when the
 * context is not an Activity.
 */
package com.evtevan.faplusplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;

import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.activities.AlbumSongsActivity;
import com.evtevan.faplusplayer.activities.ArtistDetailActivity;
import com.evtevan.faplusplayer.activities.NowPlayingActivity;
import com.evtevan.faplusplayer.activities.SearchActivity;

public class NavigationUtils {

    /**
     * Keys of the long extras that albumIntent and artistIntent put.
     */
    public static final String EXTRA_ALBUM_ID = "album_id";
    public static final String EXTRA_ARTIST_ID = "artist_id";

    public static void navigateToSearch(Activity context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    public static void navigateToArtist(Activity context, long artistId) {
        context.startActivity(artistIntent(context, artistId));
    }

    public static void goToArtist(Context context, long artistId) {
        start(context, artistIntent(context, artistId));
    }

    public static void goToAlbum(Context context, long albumId) {
        start(context, albumIntent(context, albumId));
    }

    /**
     * With a shared view (e.g. the row's album art) the album screen opens with a scene transition
     * from that view; with null it opens plainly.
     */
    public static void navigateToAlbum(Activity context, long albumId, Pair<View, String> transitionViews) {
        Intent intent = albumIntent(context, albumId);
        // Scene transitions need Lollipop; below it the pair is ignored and the screen opens as
        // with null.
        if (transitionViews != null && Utils.isLollipop()) {
            context.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(context,
                    transitionViews.first, transitionViews.second).toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    public static void navigateToNowplaying(Activity context, boolean withAnimations) {
        context.startActivity(new Intent(context, NowPlayingActivity.class));
        if (withAnimations) {
            // Must come right after startActivity, because overridePendingTransition applies to
            // the transition just started.
            context.overridePendingTransition(R.anim.my_slide_in_from_bottom, R.anim.my_slide_stay);
        }
    }

    private static Intent artistIntent(Context context, long artistId) {
        Intent intent = new Intent(context, ArtistDetailActivity.class);
        intent.putExtra(EXTRA_ARTIST_ID, artistId);
        return intent;
    }

    private static Intent albumIntent(Context context, long albumId) {
        Intent intent = new Intent(context, AlbumSongsActivity.class);
        intent.putExtra(EXTRA_ALBUM_ID, albumId);
        return intent;
    }

    /** A Context that is not an Activity can only start an activity in a new task. */
    private static void start(Context context, Intent intent) {
        // The flag is added to the Intent passed in, which goToArtist and goToAlbum always build
        // fresh.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
