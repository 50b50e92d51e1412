package com.velteren.watercolor.backgrounds.hd;

import android.os.Build;

/**
 * What the device lets the gallery do.
 */
public final class FeatureCheck {
    private FeatureCheck() {
    }

    /** Setting the wallpaper needs WallpaperManager, which came with API level 5 (ECLAIR). */
    public static boolean isWallpaperDisabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
