/*
 * An image creative that starts loading its image through the shared ImageLoader as soon as it is
 * built. It counts as ready once a bitmap has arrived. show passes the bitmap to an ImageFragment
 * in a Bundle, and the fragment sets it on the news_image view inside the dialog its base class
 * sets up.
 */
package com.obvilor.noodlenews.promotion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obvilor.noodlenews.R;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ImageCreative extends Creative {
    public static final String TAG = "[NN]ImageCreative";
    public final String imageUrl;
    private Bitmap _image = null;

    public ImageCreative(Campaign c, JSONObject data, ImageLoader imageLoader) throws JSONException {
        super(Type.IMAGE, c, data);
        this.imageUrl = data.getString("image_url");
        // order is the value that Campaign's sort and nextCreative compare.
        this.order = data.getInt("order");
        imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley may answer first with a null bitmap while the request is still running.
                // Only a real bitmap is kept, so isReady turns true only at that point.
                if (response.getBitmap() != null) {
                    _image = response.getBitmap();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure _image stays null, and the creative never becomes ready for this
                // session.
                Timber.i("Couldn't load " + imageUrl);
            }
        });
    }

    public boolean isReady() {
        return _image != null;
    }

    public void show(Activity a) {
        Bundle b = new Bundle();
        b.putParcelable("image", _image);
        startShow(a, b, new ImageFragment());
    }

    public static class ImageFragment extends VisualCreativeFragment {
        @Override
        public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            android.view.View rootView = setupDialog(inflater, R.id.news_image);
            applyBranding(rootView);
            ((ImageView) rootView.findViewById(R.id.news_image)).setImageBitmap((Bitmap) getArguments().getParcelable("image"));
            return rootView;
        }
    }
}
