package com.velteren.watercolor.backgrounds.hd;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * Answers about the device's API level for the "Set as wallpaper" path.
 */
public final class ApiCompat {
    private ApiCompat() {
    }

    /** "Set as" with a copy in the public Pictures folder needs API level 8 (FROYO). */
    public static boolean supportsAttachData() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * From API level 16 (JELLY_BEAN) the system's own wallpaper picker stands in for a missing
     * chooser; older devices get the picture set directly.
     */
    public static boolean hasWallpaperWorkaround() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** Opens the system's wallpaper picker. */
    public static void applyWallpaperWorkaround(Activity activity) {
        IntentLauncher.start(activity, new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
