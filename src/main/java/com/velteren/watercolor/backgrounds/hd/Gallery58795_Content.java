/*
 * Shows one picture full size. onCreate sets up the action bar with Up and the stored theme
 * colour, and reads the grid position from the "index_position" extra. It builds the asset path
 * from that entry of Gallery58795_photo_files and starts a ThumbnailLoadTask for it. Up finishes
 * the screen through GalleryUtils.
 */
package com.velteren.watercolor.backgrounds.hd;

import android.os.Bundle;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows the whole picture at the grid position given as "index_position".
 */
public class Gallery58795_Content extends SherlockActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_content_gallery58795);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            GalleryUtils.setupActionBar(actionBar, true, false);
            GalleryUtils.applyTheme(this, actionBar, GalleryUtils.getThemeId(this));
        }

        // Without the extra the first picture is shown; a position past the array's end throws.
        final int position = getIntent().getIntExtra("index_position", 0);
        final String[] photoFiles = this.getResources().getStringArray(R.array.Gallery58795_photo_files);
        final String photoPath = "Gallery58795/gallery_465895_507431_58795/" + photoFiles[position];

        final ImageView photo = (ImageView) this.findViewById(R.id.photo);
        // The task sets the drawable only while the tag still equals this path.
        photo.setTag(photoPath);
        // Run with no maps, so the full picture is not kept in any cache.
        new ThumbnailLoadTask(photo, photoPath).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return GalleryUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
}
