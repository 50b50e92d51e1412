/*
 * Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class in its signatures, and SDK 35's
 * android-all lacks it; this empty class lets the shadow load so that tests can reach WallpaperManager.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
