// Stand-in for app-theme-engine's com.afollestad.appthemeengine.Config: the colours come from the
// context's theme attributes (the ATE key is ignored).
package com.afollestad.appthemeengine;

import android.content.Context;
import android.content.res.TypedArray;

public final class Config {

    private Config() {
    }

    public static int accentColor(Context context, String key) {
        int color = themeColor(context, android.support.v7.appcompat.R.attr.colorAccent, 0);
        return color != 0 ? color : themeColor(context, android.R.attr.colorAccent, 0xFF448AFF);
    }

    public static int textColorPrimary(Context context, String key) {
        return themeColor(context, android.R.attr.textColorPrimary, 0xDE000000);
    }

    /** The theme's colour for attr (a colour state list gives its default colour), else fallback. */
    private static int themeColor(Context context, int attr, int fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.hasValue(0) ? a.getColor(0, fallback) : fallback;
        } catch (RuntimeException e) {
            return fallback;
        } finally {
            a.recycle();
        }
    }
}
