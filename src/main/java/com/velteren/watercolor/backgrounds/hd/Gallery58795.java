/*
 * Shows the gallery's bundled asset images as a grid of square thumbnails and acts on them. A tap
 * opens the Gallery58795_Content screen, which is looked up by class name and given the grid
 * position as "index_position". A long press offers set as wallpaper and share, and both map the
 * same position to an asset path through getPhotoPath. Setting a wallpaper either copies the asset
 * into the public Pictures folder, registers it with MediaStore and hands its content URI to a
 * "set as" chooser, or streams the asset straight into WallpaperManager. The wallpaperPending flag
 * links that direct route to WallpaperReceiver, which reports success when the system broadcasts a
 * wallpaper change.
 */
package com.velteren.watercolor.backgrounds.hd;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Each lifecycle callback forwards to LifecycleHelper, and the grid geometry worked out in
 * onCreate is shared with the inner adapter through the itemSize field.
 */
public class Gallery58795 extends SherlockActivity {
    /**
     * These values are used as menu group ids, not item ids; the item id of each context entry is
     * the grid position instead, as set in onCreateContextMenu.
     */
    static final int MENU_CONTEXT_WALLPAPER = 1;
    static final int MENU_CONTEXT_ADDTOALBUM = 2;
    static final int MENU_CONTEXT_SHARE = 3;

    /**
     * Id for the legacy managed dialog API: onCreateDialog builds the dialog the first time
     * showDialog asks for this id, and the activity reuses that instance on later calls.
     */
    static final int DIALOG_FIRST_TIME = 0;

    /**
     * -1 means the theme has not been read yet; onCreate fills it once from GalleryUtils and
     * onStart reuses it.
     */
    int themeId = -1;
    /**
     * Static, so one instance is shared by every Gallery58795 activity in the process; onCreate
     * asks it whether the "list" screen should show advertising.
     */
    private static GalleryUtils.GalleryState galleryState = new GalleryUtils.GalleryState();
    PhotoGridAdapter photoAdapter;
    private int lastPosition = -1;

    /**
     * Read once when the activity object is built; when false the wallpaper entry is not added and
     * the wallpaper branch does nothing.
     */
    private boolean wallpaperEnabled = !FeatureCheck.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on IOException or by
     * WallpaperReceiver, so a success toast follows only a wallpaper this activity set itself; the
     * chooser route never sets it.
     */
    private boolean wallpaperPending = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Cell edge in pixels, computed in onCreate before the adapter exists; getView reads it for
     * every newly inflated cell.
     */
    private int itemSize = 0;
    private int numColumns = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_index_gallery58795);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver hears wallpaper-changed
        // broadcasts for as long as the activity exists.
        this.registerReceiver(wallpaperReceiver, filter);

        if (themeId == -1) {
            themeId = GalleryUtils.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean showAdvertising = galleryState.isEnabled(this, "list");

            GalleryUtils.setupActionBar(actionBar, false, showAdvertising);
            GalleryUtils.applyTheme(this, actionBar, themeId);
        }

        final GridView gv = (GridView) this.findViewById(R.id.gridview);

        if (gv != null) {
            final Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Start from a third of the shorter screen side, then see how many such cells fit
            // across. For a 720x1280 portrait screen: min(240, 426) = 240, and 720 / 240 = 3
            // columns.
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            numColumns = display.getWidth() / itemSize;

            // Round the column count up when the width is not an exact multiple.
            if (numColumns < (double) display.getWidth() / itemSize) {
                numColumns++;
            }

            // Refit the cells to the final column count. For a 1280x720 landscape screen: itemSize
            // = min(426, 240) = 240, 1280 / 240 = 5 but 5.33 is larger, so 6 columns, and 1280 / 6
            // - 4 = 209 pixels per cell.
            itemSize = display.getWidth() / numColumns - 4;

            photoAdapter = new PhotoGridAdapter(this);
            gv.setNumColumns(numColumns);
            gv.setAdapter(photoAdapter);

            // A long press opens a menu only if at least one action is on; with both off the grid
            // has no context menu.
            if (wallpaperEnabled || shareEnabled) {
                registerForContextMenu(gv);
            }

            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public final void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    final Intent galleryIntent;
                    final Class<?>   galleryClass;
                    String galleryClassName = "com.velteren.watercolor.backgrounds.hd.Gallery58795_Content";

                    try {
                        // The content screen is resolved by name at tap time, so if the class is
                        // absent the tap does nothing instead of failing.
                        galleryClass = Class.forName(galleryClassName);
                        galleryIntent = new Intent(Gallery58795.this, galleryClass);
                        // If the content screen is already in this task, CLEAR_TOP removes it and
                        // everything above it before the new one starts, so copies do not pile up.
                        galleryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        galleryIntent.putExtra("index_position", position);

                        IntentLauncher.start(Gallery58795.this, galleryIntent);
                    } catch (ClassNotFoundException e1) {
                        // Content screen is missing; the click is ignored.
                    }
                }
            });
        }

        final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        // LifecycleHelper gets the content layout here and is then called from each lifecycle
        // method below.
        LifecycleHelper.attach(this, contentLayout);

        AdsHelper.init(this);

        // GalleryUtils decides whether this counts as a first start; the dialog itself comes from
        // onCreateDialog.
        if (GalleryUtils.isFirstStart(this)) {
            showDialog(DIALOG_FIRST_TIME);
        }
    }

    @Override
    public void onDestroy() {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();
        // The receiver registered in onCreate must be released here, or the system reports a
        // leaked receiver when the activity is destroyed.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        final ActionBar actionBar = getSupportActionBar();
        // Refreshed on every start, using the theme resolved once in onCreate.
        GalleryUtils.refreshActionBar(actionBar, themeId);
    }

    @Override
    protected void onStop() {
        super.onStop();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LifecycleHelper.onResume(this);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // The cast holds because the context menu is registered only for the grid, whose long
        // presses supply adapter context info.
        final AdapterView.AdapterContextMenuInfo acmInfo = (AdapterView.AdapterContextMenuInfo) info;

        if (wallpaperEnabled) {
            // The group id carries the action and the item id carries the grid position.
            // onContextItemSelected switches on the group and passes the item id back as the
            // photo index.
            menu.add(MENU_CONTEXT_WALLPAPER, acmInfo.position, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(MENU_CONTEXT_SHARE, acmInfo.position, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the grid position set in onCreateContextMenu; -1 skips all handling and
        // goes to the superclass.
        int id = item.getItemId();
        boolean retValue = false;

        if (id != -1) {
            switch (item.getGroupId()) {
            case MENU_CONTEXT_WALLPAPER:
                if (!wallpaperEnabled) {
                    break;
                }

                // On API 9 and up, or where ApiCompat reports attach-data support, the image is
                // offered to a system "set as" chooser; otherwise the else branch streams the
                // asset straight into WallpaperManager.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || ApiCompat.supportsAttachData()) {
                    if (!wallpaperEnabled) {
                        break;
                    }

                    final String photoPath = getPhotoPath(id);
                    Uri photoUri;
                    Uri contentUri = null;
                    final ContentResolver cr = getContentResolver();

                    if (photoPath != "") {
                        // The asset lives inside the app package, so a real file is made first for
                        // MediaStore to index before the chooser gets a content URI.
                        photoUri = this.getPhotoUri(id, wallpaperEnabled);
                        final File photoFile = new File(photoUri.getPath());
                        final String photoFilePath = photoFile.getAbsolutePath();
                        // Looks for an existing MediaStore row whose DATA column equals the copy's
                        // absolute path, fetching only its _ID.
                        final Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] { photoFilePath }, null);

                        if ((cursor != null) && (cursor.moveToFirst())) {
                            final int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // A found row gives a URI ending in its id, for example
                            // .../images/media/42 for id 42.
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);
                        } else if (photoFile.exists()) {
                            // Without a row the file is registered by inserting only its path; if
                            // the file is also missing because the copy failed and was deleted,
                            // contentUri stays null and nothing is launched.
                            final ContentValues resolverContentValues = new ContentValues();
                            resolverContentValues.put(MediaStore.MediaColumns.DATA, photoFilePath);
                            contentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolverContentValues);
                        }

                        // Closed in both branches, after the id has been read.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (contentUri != null) {
                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");

                            final Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // Device-specific fallback when no activity handles the chooser.
                                if (ApiCompat.hasWallpaperWorkaround()) {
                                    // Used when ApiCompat offers a workaround; otherwise the asset
                                    // is streamed into WallpaperManager directly, as on older
                                    // platforms.
                                    ApiCompat.applyWallpaperWorkaround(this);
                                } else {
                                    // Launch failed to find set as wallpaper activity.
                                    try {
                                        if (photoPath != "") {

                                            try {
                                                // Set before the call so WallpaperReceiver knows the
                                                // coming change came from here; reset on IOException
                                                // so no later change is reported as success.
                                                wallpaperPending = true;

                                                InputStream byteStream = this.getResources().getAssets().open(photoPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(byteStream);
                                                } finally {
                                                    // The asset stream is closed whether or not
                                                    // setStream succeeds; an IOException from either
                                                    // lands in the catch below.
                                                    byteStream.close();
                                                }
                                            } catch (IOException e1) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e1) {
                                        // Nothing is set and nothing is shown.
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (wallpaperEnabled) {
                        try {
                            // Older-platform route: no copy and no MediaStore entry, only the
                            // asset stream.
                            final String photoPath = getPhotoPath(id);
                            if (photoPath != "") {
                                wallpaperPending = true;
                                InputStream byteStream = this.getResources().getAssets().open(photoPath);
                                try {
                                    WallpaperManager.getInstance(this).setStream(byteStream);
                                } finally {
                                    byteStream.close();
                                }
                            }
                        }

                        catch (IOException e1) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // This group is consumed with no action and still counts as handled.
            case MENU_CONTEXT_ADDTOALBUM:
                break;
            case MENU_CONTEXT_SHARE:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");

                        final String photoPath = getPhotoPath(id);
                        if (photoPath != "") {
                            // The share URI is the app's FileAssetProvider authority with the
                            // asset path appended; unlike the wallpaper route, nothing is copied
                            // to storage.
                            final Uri photoUri = Uri.parse("content://com.velteren.watercolor.backgrounds.hd.provider.FileAssetProvider/" + photoPath);
                            intent.putExtra(Intent.EXTRA_STREAM, photoUri);

                            shareIntent = Intent.createChooser(intent, this.getString(R.string.share_using));
                        }
                    }

                    // When the path is empty no chooser is built, yet the selection still counts
                    // as handled.
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                // Bubble up.
                return super.onContextItemSelected(item);
            }
            // Reached only by the three named groups, since the default case has already returned.
            retValue = true;
        }

        // retValue is still false only when the id was -1, and then the superclass decides.
        if (!retValue) {
            retValue = super.onContextItemSelected(item);
        }

        return retValue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        if (inflater != null) {
            inflater.inflate(R.menu.default_options_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // GalleryUtils gets the item first; the superclass is asked only when that returns false.
        return GalleryUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case DIALOG_FIRST_TIME:
            // Called once per id by the managed dialog API; the returned dialog is kept and shown
            // again on later showDialog calls.
            dialog = DialogFactory.createDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    private String getPhotoPath(int position) {
        final String photoPath;
        // Full-size file names indexed by grid position, so this array needs at least as many
        // entries as photo_index_files, in the same order.
        final String[] photoFiles = this.getResources().getStringArray(R.array.Gallery58795_photo_files);

        // An empty entry yields "" and each caller then skips its action; otherwise the asset
        // folder is prefixed, so "a.jpg" becomes "Gallery58795/gallery_465895_507431_58795/a.jpg".
        if (!"".equals(photoFiles[position])) {
            photoPath = "Gallery58795/gallery_465895_507431_58795/" + photoFiles[position];
        } else {
            photoPath = "";
        }

        return photoPath;
    }

    /**
     * Copies the asset at this grid position into the public Pictures subfolder and asks the media
     * scanner to index it. Wallpaper copies are always named "wallpaper" plus the asset's
     * extension, with a number added when taken. Other copies keep the asset's own file name. The
     * URI is set before the copy, so it is returned even when the copy throws; the partial copy is
     * then deleted. It is null only when there is no path.
     */
    private Uri getPhotoUri(int position, boolean isWallpaper) {
        Uri photoUri = null;
        File photoFile = null;
        final String photoPath = this.getPhotoPath(position);

        if (photoPath != "") {
            final Uri uri = Uri.parse(photoPath);
            if (uri != null) {
                final String pathSegment = uri.getLastPathSegment();
                // The extension runs from the last dot of the final segment, so "a.jpg" gives
                // ".jpg".
                String extension = pathSegment.substring(pathSegment.lastIndexOf("."));
                String lastSegment = "";

                if (isWallpaper) {
                    if ((pathSegment == null) || "".equals(pathSegment)) {
                        lastSegment = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = pathSegment.substring(pathSegment.lastIndexOf("."));
                        lastSegment = "wallpaper";
                    }
                } else {
                    if ((pathSegment == null) || "".equals(pathSegment)) {
                        lastSegment = "image";
                        extension = ".jpg";
                    } else {
                        lastSegment = pathSegment;
                    }
                }

                final File imageDir;

                // Before API 8 there is no public Pictures directory call, so the path is built
                // from the storage root; both routes end in the same Watercolor Backgrounds HD
                // subfolder.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    imageDir = new File(Environment.getExternalStorageDirectory() + File.separator	+ "Pictures" + File.separator + "Watercolor Backgrounds HD");
                } else {
                    imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Watercolor Backgrounds HD");
                }

                // mkdirs also creates missing parents; if it cannot, opening the output file in
                // copyAssetToFile throws and the catch below handles it.
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }

                final String savePath = buildUniqueFileUri(imageDir.getAbsolutePath(), lastSegment, extension);
                if (savePath != null) {
                    photoUri = Uri.parse(savePath);
                    if (photoUri != null) {
                        photoFile = new File(photoUri.getPath());
                    }
                }

                if (photoFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package;
                        // otherwise it throws an IOException, handled below like a failed copy.
                        AssetFileDescriptor assetFd = this.getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(assetFd, photoFile);

                        // Asks the media scanner to index the new file so gallery apps can list
                        // it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
                        this.sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Drops a partial copy, so that the caller finds no file to offer.
                        photoFile.delete();
                    }
                }
            }
        }

        return photoUri;
    }

    private static String buildUniqueFileUri(String parentDir, String filename, String extension) {

        final StringBuffer sb = new StringBuffer();
        sb.append(filename).append(extension);

        File file = new File(parentDir, sb.toString());

        // Tries name, then name1, name2 and so on; with wallpaper.jpg and wallpaper1.jpg both
        // present, the loop stops at wallpaper2.jpg.
        for (int i = 0; file.exists(); i++) {
            sb.delete(0, sb.length());
            sb.append(filename).append(i+1).append(extension);

            file = new File(parentDir, sb.toString());
        }

        String uri = "file://" + parentDir + File.separator + sb.toString();
        return uri;
    }

    private static void copyAssetToFile(AssetFileDescriptor assetFd, File outFile) throws IOException {
        BufferedInputStream is = null;
        BufferedOutputStream os = null;

        try {
            // Copies in 8 KB chunks until read returns -1 at the end of the asset.
            byte[] bytes = new byte[8192];

            is = new BufferedInputStream(assetFd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(outFile));

            int readBytes = 0;
            while ((readBytes = is.read(bytes)) != -1)
                os.write(bytes, 0, readBytes);
        }
        catch (IOException e) {
            // Logged and rethrown, so the catch in getPhotoUri still sees the failure and deletes
            // the partial file.
            e.printStackTrace();
            throw e;
        }
        finally {
            // Closing the buffered output also flushes its last chunk to the file; an error there
            // is rethrown like a copy error.
            try {
                if (is != null)
                    is.close();

                if (os != null)
                    os.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * The grid's cells: one thumbnail for each entry of photo_index_files.
     */

    public final class PhotoGridAdapter extends BaseAdapter {		
        private final LayoutInflater mInflater;
        private Context context;
        private ThumbnailCache thumbnailCache = null;
        /**
         * Thumbnail file names; the array length is the grid's item count, and each entry is read
         * from the same asset folder as the full-size files.
         */
        int indexArrayId = R.array.Gallery58795_photo_index_files;
        Resources resources = Gallery58795.this.getResources();
        String[] fileNames = resources.getStringArray(indexArrayId);		

        public PhotoGridAdapter(Context context) {	
            this.context = context;
            mInflater = LayoutInflater.from(context);

            thumbnailCache = ThumbnailCache.getInstance(context);
        }

        @Override
        public final int getCount() {
            return fileNames.length;
        }

        @Override
        public final Object getItem(int position) {
            // No item object is kept, and the id is the position itself, which the click and
            // context menu handlers use.
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View retValue = null;

            if (position < 0) {
                return retValue;
            }

            // A new cell gets a square thumbnail of itemSize pixels and a holder in its tag; a
            // recycled cell already has both, so only the image is rebound.
            if (convertView == null) {
                if (mInflater != null) {
                    retValue = mInflater.inflate(R.layout.index_grid_entry, parent, false);

                    if (retValue != null) {
                        final ThumbnailHolder holder = new ThumbnailHolder();
                        holder.thumbnail = (ImageView) retValue.findViewById(R.id.thumbnail);
                        holder.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                        retValue.setTag(holder);
                    }                
                }
            } else {
                retValue = convertView;
            }

            if (retValue != null) {                    
                final ThumbnailHolder holder = (ThumbnailHolder) retValue.getTag();

                if (holder != null) {
                    if (holder.thumbnail != null) {                  
                        String filePath = "Gallery58795/gallery_465895_507431_58795/" + fileNames[position];
                        final ThumbnailLoadTask task = new ThumbnailLoadTask(holder.thumbnail, filePath);

                        // The path tag is set before the cache lookup and cleared only when a
                        // cached drawable comes back at once; otherwise it stays, along with the
                        // task that was given this view and path.
                        holder.thumbnail.setTag(filePath);
                        // On a miss the view keeps whatever it showed before, which for a recycled
                        // cell is the previous photo's thumbnail.
                        BitmapDrawable thumbnail  = thumbnailCache.getThumbnail(filePath, task);

                        if (thumbnail != null) {							
                            holder.thumbnail.setImageDrawable(thumbnail);
                            holder.thumbnail.setTag(null);  
                        }
                    }
                }               
            }

            return retValue;
        }        
    }

    /**
     * Kept in each cell's tag so getView can skip findViewById on recycled cells.
     */
    static final class ThumbnailHolder {
        ImageView thumbnail = null;
    }

    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any wallpaper-changed broadcast while the flag is set counts as success; clearing
            // the flag then means one set gives one toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
