/*
 * Wraps two boolean settings, the row-animation toggle and the equalizer switch. getInstance
 * builds a new wrapper on each call, bound to the application context, so no activity is held.
 */
package com.evtevan.faplusplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app's settings, kept in the default SharedPreferences. */
public class PreferencesUtility {

    private static final String TOGGLE_ANIMATIONS = "toggle_animations";
    private static final String EQUALIZER_ENABLED = "equalizer_enabled";

    private final SharedPreferences mPreferences;

    private PreferencesUtility(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferencesUtility getInstance(Context context) {
        return new PreferencesUtility(context.getApplicationContext());
    }

    /** Whether list rows animate in; on unless turned off. */
    public boolean getAnimations() {
        return mPreferences.getBoolean(TOGGLE_ANIMATIONS, true);
    }

    public boolean isEqualizerEnabled() {
        // Off until setEqualizerState(true) has been stored.
        return mPreferences.getBoolean(EQUALIZER_ENABLED, false);
    }

    public void setEqualizerState(boolean enabled) {
        // apply writes to disk in the background; the new value can be read back at once.
        mPreferences.edit().putBoolean(EQUALIZER_ENABLED, enabled).apply();
    }
}
