package com.velteren.watercolor.backgrounds.hd;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers that the gallery and picture screens share.
 */
public final class GalleryUtils {
    static final String PREF_THEME_ID = "theme_id";
    static final String PREF_FIRST_TIME = "first_time";

    private GalleryUtils() {
    }

    /**
     * Remembers, per kind of screen, whether it shows advertising (res/values advertising_screens).
     */
    public static final class GalleryState {
        private final Map<String, Boolean> enabled = new HashMap<String, Boolean>();

        public boolean isEnabled(Context context, String screenKind) {
            Boolean value = enabled.get(screenKind);
            if (value == null) {
                final String[] screens = context.getResources().getStringArray(R.array.advertising_screens);
                value = Arrays.asList(screens).contains(screenKind);
                enabled.put(screenKind, value);
            }
            return value;
        }
    }

    /** The stored theme, 0 when none was chosen. */
    public static int getThemeId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_THEME_ID, 0);
    }

    /** True once, on the app's first start. */
    public static boolean isFirstStart(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean firstStart = prefs.getBoolean(PREF_FIRST_TIME, true);
        if (firstStart) {
            prefs.edit().putBoolean(PREF_FIRST_TIME, false).commit();
        }
        return firstStart;
    }

    /**
     * Shows the title, and home as up where asked. The banner itself is placed by the ad service
     * (LifecycleHelper), so showAdvertising changes nothing in the bar.
     */
    public static void setupActionBar(ActionBar bar, boolean homeAsUp, boolean showAdvertising) {
        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
        bar.setHomeButtonEnabled(homeAsUp);
    }

    /** Gives the bar the theme's colour from theme_colors. */
    public static void applyTheme(Context context, ActionBar bar, int themeId) {
        final TypedArray colors = context.getResources().obtainTypedArray(R.array.theme_colors);
        bar.setBackgroundDrawable(new ColorDrawable(colors.getColor(themeId, Color.BLACK)));
        colors.recycle();
    }

    public static void refreshActionBar(ActionBar bar, int themeId) {
        if (bar != null) {
            applyTheme(bar.getThemedContext(), bar, themeId);
        }
    }

    /** Handles the options menu's item and home/up; false for any other item. */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_first_time:
            activity.showDialog(Gallery58795.DIALOG_FIRST_TIME);
            return true;
        case android.R.id.home:
            activity.finish();
            return true;
        default:
            return false;
        }
    }
}
