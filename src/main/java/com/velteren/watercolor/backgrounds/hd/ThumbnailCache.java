package com.velteren.watercolor.backgrounds.hd;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The application's one cache of decoded thumbnails, by asset path.
 */
public final class ThumbnailCache {
    private static ThumbnailCache instance = null;

    private final Context appContext;
    private final Map<String, BitmapDrawable> thumbnails = Collections.synchronizedMap(new HashMap<String, BitmapDrawable>());

    private ThumbnailCache(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized ThumbnailCache getInstance(Context context) {
        final Context appContext = context.getApplicationContext();
        if ((instance == null) || (instance.appContext != appContext)) {
            instance = new ThumbnailCache(appContext);
        }
        return instance;
    }

    /** The cached thumbnail, or null after starting the task that loads it into the cache. */
    public BitmapDrawable getThumbnail(String path, ThumbnailLoadTask task) {
        final BitmapDrawable thumbnail = thumbnails.get(path);
        if (thumbnail == null) {
            task.execute(thumbnails);
        }
        return thumbnail;
    }
}
