/*
 * Exercises the gallery screen: the launcher start with its action bar and grid, the thumbnail
 * loading in each grid cell, the first-time dialog shown on the first start only, and the options
 * menu. The @Before hook queues every AsyncTask instead of running it, so a test decides when and
 * in which order the thumbnail loads finish. shows() compares a view's bitmap with a freshly
 * decoded asset and is also used by PictureContentTest.
 */
package com.velteren.watercolor.backgrounds.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private static final String FOLDER = "Gallery58795/gallery_465895_507431_58795/";

    /**
     * Filled by the overridden AsyncTask executor; each entry is one task's background work, not
     * yet run.
     */
    private final List<Runnable> thumbnailLoads = new ArrayList<Runnable>();

    @Before
    public void holdThumbnailLoads() {
        // With the executor overridden, execute() only adds the work here, so nothing decodes
        // until a test runs the entries.
        ShadowPausedAsyncTask.overrideExecutor(thumbnailLoads::add);
    }

    @Test
    public void launcherOpensTheGalleryWithItsBarAndAGridSizedFromTheDisplay() throws Exception {
        final Gallery58795 gallery = (Gallery58795) Launcher.start();

        final ActionBar bar = gallery.getSupportActionBar();
        assertTrue(bar.isShowing());
        assertEquals("Watercolor Backgrounds HD", bar.getTitle());

        final GridView grid = (GridView) gallery.findViewById(R.id.gridview);
        assertEquals(5, grid.getNumColumns());
        final View thumbnail = grid.getChildAt(0).findViewById(R.id.thumbnail);
        // Width and height are both checked, so the thumbnail cells stay square.
        assertEquals(252, thumbnail.getLayoutParams().width);
        assertEquals(252, thumbnail.getLayoutParams().height);
    }

    @Test
    public void everyCellGetsItsThumbnailAndAReusedCellNotItsOldOne() throws Exception {
        final Activity gallery = Launcher.start();
        final GridView grid = (GridView) gallery.findViewById(R.id.gridview);
        final String[] files = gallery.getResources().getStringArray(R.array.Gallery58795_photo_index_files);
        // Every picture has a cell on screen at once, so getChildAt(i) below reaches each
        // position.
        assertEquals(files.length, grid.getChildCount());

        // The first cell is reused for position 1 before its own load ends; the old load ends last.
        final ImageView reused = (ImageView) grid.getChildAt(0).findViewById(R.id.thumbnail);
        // Rebinds the first cell to position 1 while its own load for position 0 is still queued.
        grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        // Runs the queued loads newest first, so the first cell's original load finishes after the
        // one for position 1. The reused view keeps position 1's picture only because
        // ThumbnailLoadTask drops a result whose path no longer matches the view's tag.
        for (int i = thumbnailLoads.size() - 1; i >= 0; i--) {
            thumbnailLoads.get(i).run();
        }
        // The background work has run; idling the main looper delivers each onPostExecute, which
        // sets the drawable.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shows(reused, FOLDER + files[1]));
        for (int i = 1; i < files.length; i++) {
            assertTrue(shows((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail), FOLDER + files[i]));
        }
    }

    /** Whether the view shows the picture of that asset. */
    static boolean shows(ImageView view, String assetPath) throws IOException {
        final InputStream asset = view.getContext().getAssets().open(assetPath);
        try {
            // Bitmap.sameAs compares size, config and pixels, so a drawable decoded from another
            // asset fails.
            return (view.getDrawable() instanceof BitmapDrawable)
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(asset));
        } finally {
            asset.close();
        }
    }

    @Test
    public void onlyTheFirstStartShowsTheFirstTimeDialog() throws Exception {
        final Activity first = Launcher.start();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(first.getString(R.string.first_time_message), shadowOf(dialog).getMessage());
        dialog.dismiss();

        // Preferences persist within the test, so this second start finds the first start already
        // recorded; the shown list still holds only the first dialog.
        Launcher.start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void optionsMenuReopensTheDialogAndPassesOtherItemsOn() throws Exception {
        final Activity gallery = Launcher.start();
        final Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();

        // Goes through the window's options panel as a menu tap would; menu_first_time must show
        // the first-time dialog again.
        assertTrue(gallery.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_first_time, 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // An id that no menu case handles is passed on: the click reports false and the activity
        // keeps running.
        assertFalse(shadowOf(gallery).clickMenuItem(R.id.gridview));
        assertFalse(gallery.isFinishing());
    }
}
