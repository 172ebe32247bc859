package com.evtevan.faplusplayer.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class Helpers {

    /** The app has one theme; this is its app-theme-engine key. */
    public static String getATEKey(Context context) {
        return "light_theme";
    }

    /**
     * A vertical list whose rows fill its width even when an adapter inflates them without a
     * parent (the rows then get these default layout params).
     */
    public static LinearLayoutManager listLayoutManager(Context context) {
        return new LinearLayoutManager(context) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
    }
}
