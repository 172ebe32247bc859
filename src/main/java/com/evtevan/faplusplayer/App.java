package com.evtevan.faplusplayer;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Every list shows album art through ImageLoader, which throws until it is initialised.
        // An instance left from an earlier Application in the same process is destroyed first.
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // Fresh player state for this Application: empty queue, no listeners, a new MediaPlayer.
        MusicPlayer.init(this);
    }
}
