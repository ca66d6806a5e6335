/*
 * Shows a web page listing other games inside a frameless dialog. The bundle id and platform come
 * from the fragment's arguments. onCreateView builds the page URL from those values plus the
 * client version, and loads it in a JavaScript-enabled WebView. The WebView's client shows a
 * progress bar while pages load, shows a toast on errors, and hands store links to other apps.
 * Arguments are parsed in setArguments and written back in onSaveInstanceState; onDestroy releases
 * the WebView.
 */
package com.obvilor.noodlenews.promotion;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obvilor.noodlenews.NoodleNewsClient;
import com.obvilor.noodlenews.R;

import timber.log.Timber;

public class MoreGamesFragment extends DialogFragment {
    public static final String TAG = "[NN]MoreGamesFragment";
    /**
     * Filled by parseBundle from arguments or saved state; bundleId and platform become query
     * parameters of the page URL.
     */
    private String uri, platform, bundleId;
    private ProgressBar _progressBar = null;
    private WebView _webView = null;

    private class MoreGamesWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            if(null != url) {
                if (url.startsWith("market://") || url.startsWith("http://play.google.com/store/apps/") || url.startsWith("amzn://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        handled = true;
                    } catch (Exception e1) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.startsWith("market://") || url.startsWith("http://play.google.com/store/apps/")
                                    ? "http://play.google.com/store/apps/developer?id=Example+Studio" : "http://www.studio.example/games/"));
                            view.getContext().startActivity(intent);
                            handled = true;
                        } catch (Exception e2) {
                        }
                    }
                }
            }
            return handled;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getActivity(), "Other games cannot currently be viewed.  Please try again later.", Toast.LENGTH_SHORT).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            _progressBar.setVisibility(View.VISIBLE);
            _progressBar.bringToFront();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            _progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    }

    public MoreGamesFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NoodleNewsDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On recreation the saved fields are restored here, so bundleId and platform are set
        // before the URL is built below.
        if(savedInstanceState != null) {
            parseBundle(savedInstanceState);
        }

        View rootView = inflater.inflate(R.layout.news_more_games, null);
        _webView = rootView.findViewById(R.id.web_view);
        _webView.setWebViewClient(new MoreGamesWebViewClient());
        WebSettings settings = _webView.getSettings();
        settings.setJavaScriptEnabled(true);

        _progressBar = rootView.findViewById(R.id.progress_bar);
        // Visible from the start, so the spinner shows even before the first onPageStarted.
        _progressBar.setVisibility(View.VISIBLE);

        ImageButton closeButton = rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .encodedAuthority("news.studio.example")
                .appendEncodedPath("more_games/")
                .appendQueryParameter("bundle_id", bundleId)
                .appendQueryParameter("platform", platform)
                .appendQueryParameter("version", NoodleNewsClient.CLIENT_VERSION)
                .appendQueryParameter("amzn", "1");
        String url = builder.build().toString();
        Timber.d("MORE GAMES WEBVIEW LOADING - " + url);

        _webView.loadUrl(url);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(_webView != null) {
            _webView.clearCache(true);
            _webView.destroyDrawingCache();
            _webView.destroy();
            _webView = null;
        }
    }

    @Override
    public void setArguments(Bundle data) {
        parseBundle(data);
        super.setArguments(data);
    }

    protected void parseBundle(Bundle data) {
        uri = data.getString("more_games_url");
        platform = data.getString("platform");
        bundleId = data.getString("bundle_id");
    }

    @Override
    public void onSaveInstanceState(Bundle data) {
        data.putString("more_games_url", uri);
        data.putString("platform", platform);
        data.putString("bundle_id", bundleId);
        super.onSaveInstanceState(data);
    }
}
