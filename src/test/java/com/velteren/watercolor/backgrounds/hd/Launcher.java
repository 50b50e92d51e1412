/*
 * Starts the app as the home screen would. It resolves the MAIN/LAUNCHER intent within the app's
 * own package and builds the activity class the manifest names with that same intent. It then
 * idles the main looper, so work posted during setup has run before the test looks.
 */
package com.velteren.watercolor.backgrounds.hd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the launcher activity that the manifest names, as Android would, and brings it to the front. */
final class Launcher {
    private Launcher() {
    }

    static Activity start() throws ClassNotFoundException {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // resolveActivity gives null when the manifest names no launcher activity, and this line
        // then throws.
        final ActivityInfo launcher = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(launcher.packageName, launcher.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.name).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
