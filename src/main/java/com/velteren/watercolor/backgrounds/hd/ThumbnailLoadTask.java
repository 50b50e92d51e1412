package com.velteren.watercolor.backgrounds.hd;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Decodes an asset picture off the main thread, keeps it in the maps it is given, and shows it
 * in the ImageView if the view still waits for this path (its tag).
 */
public class ThumbnailLoadTask extends AsyncTask<Map<String, BitmapDrawable>, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String path;

    public ThumbnailLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    protected BitmapDrawable doInBackground(Map<String, BitmapDrawable>... caches) {
        try {
            final Resources resources = imageView.getResources();
            final InputStream is = resources.getAssets().open(path);
            try {
                final BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(is));
                for (Map<String, BitmapDrawable> cache : caches) {
                    cache.put(path, drawable);
                }
                return drawable;
            } finally {
                is.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if ((drawable != null) && path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
