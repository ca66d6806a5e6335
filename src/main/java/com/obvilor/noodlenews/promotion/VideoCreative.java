/*
 * A video creative that plays a file cached on the device. The constructor reuses a cached file
 * for this creative's id, or else starts a background download, and the creative is ready once the
 * file is in place. show passes the file path to a VideoFragment, which plays it in a VideoView.
 */
package com.obvilor.noodlenews.promotion;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obvilor.noodlenews.NoodleNewsClient;
import com.obvilor.noodlenews.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class VideoCreative extends Creative {
    public static final String TAG = "[NN]VideoCreative";
    /** A downloaded video is kept for a week; CacheManager.cleanVideoCache removes it after that. */
    public static final long VIDEO_CACHE_TIME_MS = 7L * 24 * 60 * 60 * 1000;
    public final String videoUrl;
    /**
     * volatile, because the download thread sets it while isReady and show read it on the main
     * thread.
     */
    private volatile File _video = null;

    public VideoCreative(Campaign c, JSONObject data) throws JSONException {
        super(Type.VIDEO, c, data);
        this.videoUrl = data.getString("video_url");
        this.order = data.getInt("order");

        // Cached files are named video<id>_<expiry ms>; one that is still there is used again.
        final File directory = new File(NoodleNewsClient.internal(key).getVideoCacheDirectoryPath());
        // The underscore keeps ids apart: the prefix for id 2 is "video2_", which a file named
        // "video21_…" does not start with.
        String prefix = "video" + id + "_";
        // If several files match, the last one listed is used.
        for (File file : directory.listFiles()) {
            if (file.getName().startsWith(prefix)) {
                _video = file;
            }
        }
        if (_video == null) {
            // The name carries the expiry, now plus 604800000 ms; a download started at 1000 ms
            // for id 21 is named video21_604801000.
            final File file = new File(directory, prefix + (System.currentTimeMillis() + VIDEO_CACHE_TIME_MS));
            new Thread(() -> download(file)).start();
        }
    }

    private void download(File file) {
        // The download goes to a part file first, so that only a whole video takes the cache name.
        File part = new File(file.getParent(), "part" + file.getName());
        try (InputStream in = new URL(videoUrl).openStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Timber.i("Couldn't download " + videoUrl);
            // A failed download leaves no part file behind, and the creative stays not ready.
            part.delete();
            return;
        }
        // A failed rename also leaves the creative not ready.
        if (part.renameTo(file)) {
            _video = file;
        }
    }

    public boolean isReady() {
        return _video != null;
    }

    public void show(Activity a) {
        Bundle b = new Bundle();
        // Needs a finished file, since _video is null until isReady is true.
        b.putString("video_path", _video.getPath());
        startShow(a, b, new VideoFragment());
    }

    public static class VideoFragment extends VisualCreativeFragment {
        @Override
        public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            android.view.View rootView = setupDialog(inflater, R.id.news_video);
            applyBranding(rootView);
            VideoView video = rootView.findViewById(R.id.news_video);
            // Full-screen playback controls, which showCreative(showControls) asks for.
            video.setMediaController(new MediaController(getActivity()));
            video.setVideoPath(getArguments().getString("video_path"));
            video.start();
            return rootView;
        }
    }
}
