package com.evtevan.faplusplayer.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.fragments.MainFragment;
import com.evtevan.faplusplayer.utils.NavigationUtils;

/**
 * The launcher: shows MainFragment. Back first lets MainFragment step up a folder on the Folder
 * tab; a tap on the now-playing card opens NowPlayingActivity. Without the permission to read the
 * music it asks for it, and starts again once it is granted.
 */
public class MainActivity extends BaseActivity implements MainFragment.OnFragmentInteractionListener {

    private static final int REQUEST_READ_MUSIC = 1;
    private static final String READ_MUSIC = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;

    private MainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Always a new MainFragment, also over a restored one: MainFragment's pager adapter holds
        // the page instances it created itself, which checkChildFragment and onPageSelected use.
        mainFragment = new MainFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, mainFragment).commit();

        if (ContextCompat.checkSelfPermission(this, READ_MUSIC) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{READ_MUSIC}, REQUEST_READ_MUSIC);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_MUSIC && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // the pages load the library when they are made
            recreate();
        }
    }

    @Override
    protected void onStart() {
        // the fragment's views exist once super.onStart has run
        super.onStart();
        View card = mainFragment.getView() != null ? mainFragment.getView().findViewById(R.id.topContainer) : null;
        if (card != null) {
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationUtils.navigateToNowplaying(MainActivity.this, true);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (mainFragment.checkChildFragment()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void messageFromParentFragmentToActivity(String string) {
        Log.i("MainActivity", string);
    }
}
