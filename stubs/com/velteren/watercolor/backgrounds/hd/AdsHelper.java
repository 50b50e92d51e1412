/*
 * Stand-in for the ad service, which is not rebuilt here: it keeps the gallery's call and shows no ad.
 */
package com.velteren.watercolor.backgrounds.hd;

import android.app.Activity;

public final class AdsHelper {
    private AdsHelper() {
    }

    public static void init(Activity activity) {
    }
}
