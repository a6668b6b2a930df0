/*
 * Shows a URL in a WebView with JavaScript enabled, a progress bar that follows page loading, and
 * an action bar title that follows the page. The URL comes from the "arg_url" argument on first
 * creation and from saved state afterwards. onViewCreated sets the title and then binds the views,
 * which installs the clients and starts the load.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.priralor.android.PriraLor;
import com.priralor.android.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class WebViewFragment extends BaseFragment {
    private ProgressBar progressBar;
    private WebView webView;

    private String url;

    public static Fragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("arg_url", url);
        // The return type is Fragment, so callers need a cast to reach WebViewFragment members.
        Fragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            // The argument is required only on first creation; on recreation the URL comes from
            // the saved state.
            if (args == null || !args.containsKey("arg_url")) {
                throw new IllegalArgumentException("WebViewFragment must contain WebViewFragment.ARG_URL in arguments");
            }
            url = args.getString("arg_url");
        } else {
            url = savedInstanceState.getString("arg_url");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("arg_url", url);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title shows the URL itself until a page finishes, when onPageFinished replaces it
        // with the page title.
        updateTitle(url);
        bindViews(view);
    }

    /**
     * Update webview actionbar title
     */
    private void updateTitle(String title) {
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                // The up button is turned on here, and an empty title leaves the current one in
                // place.
                actionBar.setDisplayHomeAsUpEnabled(true);
                if (!StringUtils.isEmpty(title)) {
                    actionBar.setTitle(title);
                }
            }
        }
    }

    /**
     * Find view elements and load the URL
     */
    private void bindViews(View view) {
        webView = (WebView) view.findViewById(R.id.priralor_webview);
        progressBar = (ProgressBar) view.findViewById(R.id.priralor_progress_loading);
        loadPage(url);
    }

    /**
     * Update progress bar
     */
    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hide progress bar
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Load URL into the webview
     */
    private void loadPage(String urlToLoad) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the bar shows that value, so 45 shows a bar at 45; 100 hides the bar.
                if (newProgress < 100) {
                    updateProgress(newProgress);
                } else {
                    hideProgress();
                }
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL equal, ignoring case, to the configured client id is consumed and not
                // loaded; any other URL goes to the default handling, which lets the WebView load
                // it.
                if (url.equalsIgnoreCase(PriraLor.getConfig().getClientId())) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Called after each page finishes loading, including redirects, and uses the page
                // title.
                updateTitle(view.getTitle());
            }
        });

        // The clients are set before loadUrl, so the first load already reports progress and its
        // title.
        webView.loadUrl(urlToLoad);
    }
}
