/*
 * Tests the long-press menu on gallery cells. It checks which items appear at each API level, and
 * that Set as wallpaper copies the asset into the public Pictures folder and offers its MediaStore
 * row through an ATTACH_DATA chooser. It also covers the fallbacks when no chooser resolves, the
 * failure toast for a picture that cannot be opened, and that Share hands out a provider URI that
 * reads back as the asset. The helpers long-press a cell, pick a menu item by title, compare
 * assets byte for byte, and run a call as on an older API level by rewriting
 * Build.VERSION.SDK_INT.
 */
package com.velteren.watercolor.backgrounds.hd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ContextMenuTest {
    private static final String FOLDER = "Gallery58795/gallery_465895_507431_58795/";
    private static final String WALLPAPER = "Set as wallpaper";
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /** A MediaStore that takes the copy's path, as legacy storage does: the resolver records its rows. */
    @Before
    public void recordMediaStoreRows() {
        // With a null provider for the MediaStore authority, ShadowContentResolver answers itself.
        // It records each insert and returns row URIs numbered from 1, and its queries return
        // whatever cursor a test sets.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    }

    @Test
    public void longPressOffersWallpaperAndShareWhereAllowed() throws Exception {
        // The newest dialog is the menu, because the long press happens after the first-time
        // dialog was shown.
        final AlertDialog menu = longPress(Launcher.start(), 2);
        assertEquals("Picture", shadowOf(menu).getTitle());
        // Entries read "group id title": both items carry the cell's position as group (2 here, 4
        // below), with id 1 for wallpaper and 3 for share.
        assertItems(menu, "1 2 Set as wallpaper", "3 2 Share");
        menu.dismiss();

        // Before ECLAIR, FeatureCheck disables the wallpaper.
        final Activity noWallpaper = atSdk(Build.VERSION_CODES.DONUT, () -> Robolectric.buildActivity(Gallery58795.class)).setup().get();
        assertItems(longPress(noWallpaper, 4), "3 4 Share");
    }

    @Test
    public void setAsWallpaperCopiesThePictureAndOffersItsMediaStoreRow() throws Exception {
        final Activity gallery = Launcher.start();
        final ShadowContentResolver resolver = shadowOf(gallery.getContentResolver());
        final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Watercolor Backgrounds HD");
        // Successive copies are named in this order whatever the cell's position: positions 0, 3
        // and 5 give wallpaper.jpg, wallpaper1.jpg and wallpaper2.jpg.
        final String[] copies = {"wallpaper.jpg", "wallpaper1.jpg", "wallpaper2.jpg"};
        final int[] positions = {0, 3, 5};

        for (int i = 0; i < copies.length; i++) {
            choose(longPress(gallery, positions[i]), WALLPAPER);
            final File copy = new File(folder, copies[i]);
            assertArrayEquals(assetBytes(gallery, positions[i]), Files.readAllBytes(copy.toPath()));
            // The i-th insert carries the copy's absolute path in the DATA column, which is how
            // legacy storage ties a row to a file.
            assertEquals(copy.getAbsolutePath(), resolver.getInsertStatements().get(i).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
            // With no existing row, each insert yields the next row, so the first copy is offered
            // as …/1, the second as …/2.
            assertAttach(shadowOf(gallery).getNextStartedActivity(), IMAGES + "/" + (i + 1));
        }

        // A copy that the MediaStore already knows keeps its row.
        final RoboCursor row = new RoboCursor();
        // From here every images query returns one row with _id 42, so the app must reuse it
        // rather than insert.
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media._ID));
        row.setResults(new Object[][] {{42}});
        resolver.setCursor(IMAGES, row);
        choose(longPress(gallery, 1), WALLPAPER);
        assertEquals(copies.length, resolver.getInsertStatements().size());
        assertAttach(shadowOf(gallery).getNextStartedActivity(), IMAGES + "/42");
        // The app has to close the lookup cursor after reading the id.
        assertTrue(row.isClosed());
    }

    @Test
    public void withNoChooserTheWorkaroundOrWallpaperManagerTakesThePicture() throws Exception {
        final Activity gallery = Launcher.start();
        // With checkActivities on, starting an intent that nothing resolves throws, as on a
        // device; the chooser has no target here, so the app must fall back.
        shadowOf(gallery.getApplication()).checkActivities(true);
        final ComponentName picker = new ComponentName("com.android.wallpaper", "com.android.wallpaper.Picker");
        final IntentFilter setWallpaper = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
        final ShadowPackageManager packages = shadowOf(gallery.getPackageManager());
        packages.addActivityIfNotPresent(picker);
        // Registers a picker for ACTION_SET_WALLPAPER in the default category, so the workaround's
        // intent resolves and is recorded as started.
        packages.addIntentFilterForActivity(picker, setWallpaper);

        choose(longPress(gallery, 1), WALLPAPER);
        // The test runs at or above JELLY_BEAN, so the failed chooser leads to ApiCompat's
        // workaround and the picker intent.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());

        // Before JELLY_BEAN there is no workaround: the picture goes to WallpaperManager, and the
        // change it broadcasts shows the success toast once.
        final AlertDialog menu = longPress(gallery, 3);
        // At GINGERBREAD_MR1 hasWallpaperWorkaround is false, so the picture goes to
        // WallpaperManager; the shadow keeps the bitmap set for the system flag.
        atSdk(Build.VERSION_CODES.GINGERBREAD_MR1, () -> choose(menu, WALLPAPER));
        assertNotNull(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Receivers run on the main looper; idling delivers both broadcasts, yet the success toast
        // appears for the first change only.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureThatCannotBeOpenedShowsTheFailureToast() throws Exception {
        // MissingPictures replaces the photo file list, so position 0 names an asset the package
        // does not hold.
        final Activity gallery = Robolectric.buildActivity(MissingPictures.class).setup().get();
        final AlertDialog menu = longPress(gallery, 0);
        // ECLAIR_MR1 allows the wallpaper (FeatureCheck needs ECLAIR) but has no workaround, so
        // this takes the same WallpaperManager path as the GINGERBREAD_MR1 case above, and the
        // missing asset fails.
        atSdk(Build.VERSION_CODES.ECLAIR_MR1, () -> choose(menu, WALLPAPER));
        // A later change broadcast must not replace the failure: one toast, and its text is the
        // failure message.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Failed to set the wallpaper", ShadowToast.getTextOfLatestToast());

        // An empty entry offers nothing.
        choose(longPress(gallery, 1), WALLPAPER);
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void shareHandsOutAUriThatReadsAsThePicture() throws Exception {
        final Activity gallery = Launcher.start();
        // The application's resolver reaches the FileAssetProvider registered from the manifest,
        // unlike the MediaStore rows recorded above.
        final ContentResolver reader = gallery.getApplicationContext().getContentResolver();

        for (int position : new int[] {2, 5}) {
            choose(longPress(gallery, position), "Share");
            final Intent chooser = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // The SEND type matches what the provider's getType reports for the stream URI's
            // ".jpg" path.
            assertEquals("image/jpeg", send.getType());

            final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("image/jpeg", reader.getType(stream));
            try (InputStream in = reader.openInputStream(stream)) {
                // Equal bytes show that the shared URI's path names the same asset in the gallery
                // folder.
                assertArrayEquals(assetBytes(gallery, position), in.readAllBytes());
            }
        }

        try {
            // A well-formed provider URI for an absent asset must fail with FileNotFoundException,
            // as openAssetFile converts the AssetManager's IOException.
            reader.openInputStream(Uri.parse("content://com.velteren.watercolor.backgrounds.hd.provider.FileAssetProvider/" + FOLDER + "none.jpg"));
            fail("a path with no asset opened");
        } catch (FileNotFoundException expected) {
        }
    }

    /** A gallery whose pictures are missing from the assets, the second with no name. */
    public static class MissingPictures extends Gallery58795 {
        /**
         * Built on the first call and then reused, so every caller sees the same replaced list.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                final Resources base = super.getResources();
                // Wraps the real assets, metrics and configuration, so every other resource still
                // resolves as before.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int id) {
                        // Only the photo file list changes: "missing.jpg", which has no asset, and
                        // an empty name.
                        return id == R.array.Gallery58795_photo_files ? new String[] {"missing.jpg", new String()} : super.getStringArray(id);
                    }
                };
            }
            return resources;
        }
    }

    /**
     * Works only for cells currently laid out as grid children; the newest dialog is taken to be
     * the menu this click opened.
     */
    private static AlertDialog longPress(Activity gallery, int position) {
        ((GridView) gallery.findViewById(R.id.gridview)).getChildAt(position).performLongClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Each item as "group id title". */
    private static void assertItems(AlertDialog menu, String... expected) {
        // The menu is a dialog list whose adapter holds MenuItem objects, so each row can be cast
        // back to read its group, id and title.
        final ListAdapter items = menu.getListView().getAdapter();
        final String[] actual = new String[items.getCount()];
        for (int i = 0; i < actual.length; i++) {
            final MenuItem item = (MenuItem) items.getItem(i);
            actual[i] = item.getGroupId() + " " + item.getItemId() + " " + item.getTitle();
        }
        assertArrayEquals(expected, actual);
    }

    /**
     * Returning a value lets this serve as the Callable for atSdk; an absent title fails the test.
     */
    private static Object choose(AlertDialog menu, String title) {
        final ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
                return menu.getListView().performItemClick(null, i, i);
            }
        }
        throw new AssertionError("no item " + title);
    }

    private static void assertAttach(Intent chooser, String row) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(row, attach.getData().toString());
        assertEquals("image/*", attach.getType());
    }

    /**
     * Reads the asset named at that position in the real file list, the reference for
     * byte-for-byte checks.
     */
    private static byte[] assetBytes(Activity gallery, int position) throws Exception {
        final String file = gallery.getResources().getStringArray(R.array.Gallery58795_photo_files)[position];
        try (InputStream in = gallery.getAssets().open(FOLDER + file)) {
            return in.readAllBytes();
        }
    }

    /** Runs the action as on a device of that API level. */
    private static <T> T atSdk(int sdk, Callable<T> action) throws Exception {
        // SDK_INT is rewritten only for the call; the finally block restores it even when the
        // action throws, so later steps and tests run at the normal level.
        final int previous = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            return action.call();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", previous);
        }
    }
}
