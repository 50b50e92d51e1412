/*
 * Checks that tapping a grid cell opens Gallery58795_Content for that position and that Up closes
 * it. For positions 1 and 4 it clicks the cell and reads the started intent's target,
 * "index_position" extra and CLEAR_TOP flag. It then builds the content activity from that intent
 * and compares the picture it shows with the matching asset.
 */
package com.velteren.watercolor.backgrounds.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureContentTest {

    @Test
    public void aTapOpensThatPictureAndUpGoesBack() throws Exception {
        // Runs each task's background work on the calling thread during setup, leaving only
        // onPostExecute for the looper idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final Activity gallery = Launcher.start();
        final GridView grid = (GridView) gallery.findViewById(R.id.gridview);
        final String[] files = gallery.getResources().getStringArray(R.array.Gallery58795_photo_files);

        for (int position : new int[] {1, 4}) {
            grid.performItemClick(grid.getChildAt(position), position, position);
            final Intent intent = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Gallery58795_Content.class.getName(), intent.getComponent().getClassName());
            assertEquals(position, intent.getIntExtra("index_position", -1));
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

            final Activity content = Robolectric.buildActivity(Gallery58795_Content.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            final ImageView photo = (ImageView) content.findViewById(R.id.photo);
            assertTrue(GalleryTest.shows(photo, "Gallery58795/gallery_465895_507431_58795/" + files[position]));

            // clickMenuItem reports true because GalleryUtils.handleOptionsItem takes
            // android.R.id.home and calls finish.
            assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
            assertTrue(content.isFinishing());
        }
    }
}
