/*
 * Serves bitmaps to Volley's ImageLoader from two levels: an LruCache keyed by URL and sized in
 * bytes, and PNG files on disk. getBitmap tries memory first, then the file, and puts a decoded
 * file back into memory. putBitmap writes to both levels, and a failed disk write is only logged,
 * so the bitmap still stays in memory.
 */
package com.obvilor.noodlenews.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * Volley's image cache: bitmaps stay in memory, up to an eighth of the heap, and are also written as
 * PNG files under the given directory, from where they come back once memory has let them go.
 */
public class NoodleImageCache implements ImageLoader.ImageCache {
    public static final String IMAGE_CACHE_NAME = "noodlenews_images";
    private final File _directory;
    /**
     * The size is in bytes, since sizeOf counts each bitmap's bytes; for example, a 256 MB maximum
     * heap gives a 32 MB cache.
     */
    private final LruCache<String, Bitmap> _memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public NoodleImageCache(String cacheDirPath) {
        _directory = new File(cacheDirPath, IMAGE_CACHE_NAME);
        _directory.mkdirs();
    }

    private File fileFor(String url) {
        // String.hashCode is fixed by the language, so a given URL maps to the same file in every
        // run.
        return new File(_directory, Integer.toHexString(url.hashCode()) + ".png");
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = _memoryCache.get(url);
        File file = fileFor(url);
        if (bitmap == null && file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
            // A file that does not decode yields null, which tells Volley to load the image again.
            if (bitmap != null) {
                _memoryCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        _memoryCache.put(url, bitmap);
        try (FileOutputStream out = new FileOutputStream(fileFor(url))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Timber.i("Couldn't cache " + url);
        }
    }
}
