/*
 * Builds the first-time dialog with the app's name as title and first_time_message as text; the OK
 * button's null listener only closes the dialog.
 */
package com.velteren.watercolor.backgrounds.hd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds the first-time dialog.
 */
public final class DialogFactory {
    private DialogFactory() {
    }

    public static Dialog createDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.first_time_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
