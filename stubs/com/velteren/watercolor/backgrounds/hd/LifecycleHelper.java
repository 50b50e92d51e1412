/*
 * Stand-in for the ad service's banner and its lifecycle, which are not rebuilt here: it keeps the
 * gallery's calls and shows no ad.
 */
package com.velteren.watercolor.backgrounds.hd;

import android.app.Activity;
import android.view.ViewGroup;

public final class LifecycleHelper {
    private LifecycleHelper() {
    }

    public static void attach(Activity activity, ViewGroup container) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
