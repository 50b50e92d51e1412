/*
 * Passes the intent to the context's startActivity; ApiCompat opens the wallpaper picker through
 * it.
 */
package com.velteren.watercolor.backgrounds.hd;

import android.content.Context;
import android.content.Intent;

public final class IntentLauncher {
    private IntentLauncher() {
    }

    public static void start(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
