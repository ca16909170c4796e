/*
 * Shows a web page full-screen under a toolbar, taking the URL and title from the launching
 * intent. onCreate inflates the layout, initViews wires up the toolbar, WebView and progress bar,
 * and only then does loadUrlFromIntent run, because it needs both the action bar and the WebView.
 * A later intent delivered to the running activity is reloaded through the same method. The inner
 * client keeps the progress bar visible from the moment a page starts until it finishes or an
 * error is reported.
 */
package com.lorvalia.main.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.lorvalia.utility.log.Logger;
import com.gt.fido.fido2.R;

public class FullWebViewActivity extends BaseActivity {
    /**
     * Optional string extra naming the page to load; when it is absent the uri_website resource is
     * loaded instead.
     */
    public static final String EXTRA_KEY_WEB_URL = "FullWebViewActivity.EXTRA_KEY_WEB_URL";
    /**
     * Optional string extra for the toolbar title; when it is absent the app name is shown.
     */
    public static final String EXTRA_KEY_TOOLBAR_TITLE = "FullWebViewActivity.EXTRA_KEY_TOOLBAR_TITLE";

    private final String logTag = FullWebViewActivity.class.getSimpleName();
    /**
     * One client instance handles every page event; it touches progressBar, which initViews
     * assigns before any page loads.
     */
    private final PageEventClient pageClient = new PageEventClient();

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Reads title and URL from the given intent rather than from getIntent(), so onNewIntent can
     * pass the newer intent. Example: an intent carrying only EXTRA_KEY_WEB_URL shows the app name
     * and loads that URL.
     */
    private void loadUrlFromIntent(final Intent intent) {
        // Default target, replaced below when the intent carries a URL extra.
        String url = getString(com.lorvalia.mfa.authenticator.R.string.uri_website);
        if (intent.hasExtra(EXTRA_KEY_TOOLBAR_TITLE))
            getSupportActionBar().setTitle(intent.getStringExtra(EXTRA_KEY_TOOLBAR_TITLE));
        else
            getSupportActionBar().setTitle(R.string.app_name);
        if (intent.hasExtra(EXTRA_KEY_WEB_URL))
            url = intent.getStringExtra(EXTRA_KEY_WEB_URL);
        webView.loadUrl(url);
    }

    private void initViews() {
        Toolbar toolbar = findViewById(com.lorvalia.mfa.authenticator.R.id.my_toolbar);
        toolbar.setNavigationIcon(com.lorvalia.mfa.authenticator.R.drawable.ic_arrow_back);
        // Makes this toolbar the support action bar, which loadUrlFromIntent later titles; before
        // this call getSupportActionBar has no toolbar to return.
        setSupportActionBar(toolbar);

        webView = findViewById(com.lorvalia.mfa.authenticator.R.id.custom_webview);
        // Set before any load so that the first page's start and finish events reach the progress
        // bar.
        webView.setWebViewClient(pageClient);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);

        progressBar = findViewById(com.lorvalia.mfa.authenticator.R.id.progressbar);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // AppCompatActivity Overrides
    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(Logger.LogLevel.Info, logTag, "onCreate()...");

        setContentView(com.lorvalia.mfa.authenticator.R.layout.full_webview_activity);

        // Order matters: loadUrlFromIntent uses the action bar and the WebView that initViews sets
        // up.
        initViews();
        loadUrlFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        Logger.log(Logger.LogLevel.Info, logTag, "onNewIntent()...");

        // Reuses the existing WebView, replacing the current page with the one named by the new
        // intent.
        loadUrlFromIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's navigation arrow arrives as android.R.id.home and behaves like the back
        // button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    private class PageEventClient extends WebViewClient {
        ////////////////////////////////////////////
        // WebViewClient Overrides
        ////////////////////////////////////////////

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            Logger.log(Logger.LogLevel.Info, logTag, "WebViewClient onPageFinished()...");

            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.log(Logger.LogLevel.Info, logTag, "WebViewClient onPageStarted()...");

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
            super.onReceivedError(view, request, error);
            // This overload also reports failures for subresources, not just the main page, so the
            // first failed request hides the bar.
            Logger.log(Logger.LogLevel.Warning, logTag, "WebViewClient onReceivedError()... " + error.getErrorCode() + ": " + error.getDescription());

            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Logger.log(Logger.LogLevel.Warning, logTag, "WebViewClient onReceivedHttpError()... " + errorResponse.getStatusCode() + ": " + errorResponse.getReasonPhrase());

            // Responses with an HTTP error status also end the loading indicator.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            // Returning false lets this WebView load every navigation itself instead of handing
            // links to another app.
            return false;
        }
    }
}
