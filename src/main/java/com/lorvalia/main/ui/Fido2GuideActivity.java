/*
 * Shows a guide video page in a WebView and swaps it for an error icon and a refresh button when
 * the main page fails to load. onCreate binds the layout, gives the binding a
 * Fido2GuideCallbackImpl, sets up the toolbar and a WebView client, and only then calls
 * loadGuideHtml. The loadFailed flag links the steps: loadGuideHtml clears it, onReceivedError
 * sets it, and onPageFinished reads it to decide whether the WebView is shown. openFullWebView
 * starts FullWebViewActivity with the title and URL as extras.
 */
package com.lorvalia.main.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.databinding.DataBindingUtil;

import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.databinding.Fido2GuideActivityBinding;

/**
 * How to use the phone as a security key: a guide video and buttons that open the guides for
 * Google and Facebook.
 */
public class Fido2GuideActivity extends BaseActivity {
    private Fido2GuideActivityBinding binding;
    /**
     * Set by a main-frame error and cleared at the start of each load; onPageFinished reads it to
     * keep a failed page hidden.
     */
    private boolean loadFailed;

    void openFullWebView(String title, String url) {
        Intent intent = new Intent(this, FullWebViewActivity.class);
        intent.putExtra(FullWebViewActivity.EXTRA_KEY_TOOLBAR_TITLE, title);
        intent.putExtra(FullWebViewActivity.EXTRA_KEY_WEB_URL, url);
        startActivity(intent);
    }

    /**
     * Resets the flag and hides the error views before every load, so a retry starts clean; a new
     * failure shows them again.
     */
    void loadGuideHtml() {
        loadFailed = false;
        binding.icError1.setVisibility(View.GONE);
        binding.btnRefresh.setVisibility(View.GONE);
        binding.youtubeWebview.loadUrl(getString(R.string.uri_fido2_guide_video));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.fido2_guide_activity);
        binding.setCallback(new Fido2GuideCallbackImpl(this));

        binding.myToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(binding.myToolbar);

        binding.youtubeWebview.getSettings().setJavaScriptEnabled(true);
        binding.youtubeWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                binding.progressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                binding.progressbar.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the WebView's space in the layout while the
                // error views are shown.
                binding.youtubeWebview.setVisibility(loadFailed ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the page itself counts; a failing image or script inside it
                // leaves the page visible.
                if (request.isForMainFrame()) {
                    loadFailed = true;
                    binding.icError1.setVisibility(View.VISIBLE);
                    binding.btnRefresh.setVisibility(View.VISIBLE);
                }
            }
        });
        // Runs after the client is set, so this first load already reports to the progress and
        // error handlers.
        loadGuideHtml();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow arrives as android.R.id.home and acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
