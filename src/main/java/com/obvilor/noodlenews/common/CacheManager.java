/*
 * Finds and maintains the client's caches: a shared image cache created on first use, a video
 * directory under the app cache, expiry-based cleanup of that directory, and a Volley disk cache.
 * Cleanup depends on each video file name ending with its expiry time, so any code that writes
 * into the video directory must follow that naming rule.
 */
package com.obvilor.noodlenews.common;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;

public class CacheManager {
    public static final String VIDEO_CACHE_NAME = "__nnews_video";
    public static final String VOLLEY_CACHE_NAME = "noodlenews_volley_cache";
    // 30 MiB
    public static final int VOLLEY_CACHE_MAX_SIZE = 30 * 1024 * 1024;
    /**
     * Created on first request and then shared; later calls return it even when a different
     * activity is passed.
     */
    private static NoodleImageCache _imageCache = null;

    public static NoodleImageCache getNoodleImageMemoryCache(Activity activity)
    {
        if (_imageCache == null)
        {
            _imageCache = new NoodleImageCache(activity.getCacheDir().getPath());
        }
        return _imageCache;
    }

    public static Uri getVideoCacheDirectoryUri(Activity activity) {
        File cacheDir = null;
        Uri cacheDirectoryUri = null;
        // The external cache is preferred only when storage is mounted. The internal cache is used
        // otherwise, or when getExternalCacheDir returns null or a directory that does not exist.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = activity.getExternalCacheDir();
        }
        if (cacheDir == null || !cacheDir.exists()) {
            cacheDir = activity.getCacheDir();
        }
        if (cacheDir != null)
        {
            File cacheDirectory = new File(cacheDir.getPath() + File.separator + VIDEO_CACHE_NAME);
            // Starts true so an existing directory is used as is; if mkdir fails, the method
            // returns null.
            boolean mkDirs = true;
            if (!cacheDirectory.exists()) {
                mkDirs = cacheDirectory.mkdir();
            }

            if (mkDirs)
            {
                cacheDirectoryUri = Uri.fromFile(cacheDirectory);
            }
        }

        return cacheDirectoryUri;
    }

    public static void cleanVideoCache(Activity activity)
    {
        Uri cacheDirectoryUri = getVideoCacheDirectoryUri(activity);
        if (cacheDirectoryUri != null)
        {
            String directoryPath = cacheDirectoryUri.getPath();

            File cacheDirectory = new File(directoryPath);
            LinkedList<File> expiredFiles = new LinkedList<File>();

            // file names end with their expiry time in milliseconds after the last underscore
            for (File file : cacheDirectory.listFiles())
            {
                String[] array = file.getName().split("_");
                // Example: a file named clip_5000 has an expiry 5000 ms after the epoch, which has
                // passed, so it is deleted. A name whose last part is not a number makes parseLong
                // throw NumberFormatException.
                long ms = Long.parseLong(array[array.length - 1]);
                Date expiration = new Date(ms);
                Date now = new Date();
                if (now.after(expiration))
                {
                    expiredFiles.add(file);
                }
            }

            // Deletion runs in a second pass after every name has been checked. A file that cannot
            // be deleted now is scheduled for deletion when the VM exits.
            for (File file : expiredFiles)
            {
                if (!file.delete())
                {
                    file.deleteOnExit();
                }
            }
        }
    }

    public static DiskBasedCache getVolleyDiskCache(Activity activity)
    {

        // Each call builds a new DiskBasedCache over the same internal directory, capped at
        // 31,457,280 bytes.
        File cache = new File(activity.getCacheDir().getPath(), CacheManager.VOLLEY_CACHE_NAME);
        return new DiskBasedCache(cache, CacheManager.VOLLEY_CACHE_MAX_SIZE);
    }
}
