/*
 * Wraps a ProgressWebView in a FrameLayout and lays a horizontal progress bar over its top edge.
 * The bar's own chrome client feeds the page's load progress into it. The other methods pass
 * loading, JavaScript bridges, back navigation and teardown straight to the inner web view.
 */
package com.renvivex.en.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.renvivex.en.R;

/**
 * A ProgressWebView with a thin progress bar over its top edge, shown while a page loads.
 */
public class EnWebView extends FrameLayout {

    private ProgressWebView webView;
    private ProgressBar progressBar;

    public EnWebView(Context context) {
        this(context, null);
    }

    public EnWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built with a null listener. The chrome client set below replaces the one ProgressWebView
        // installed, so only the bar hears progress.
        webView = new ProgressWebView(context, null, null);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.web_view_progress_bar));
        progressBar.setMax(100);
        // Added after the web view, so it is child 1 and draws on top of it.
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.web_view_progress_bar_height)));

        // The page's own progress drives the bar, which hides at 100.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // At 40 the bar shows 40 of 100. At 100 or more it is GONE until a lower value
                // makes it visible again.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
    }

    public void loadPage(String url) {
        webView.loadUrl(url);
    }

    public ProgressWebView getProgressWebView() {
        return webView;
    }

    public void addJsInterface(Object jsObject, String name) {
        webView.addJavascriptInterface(jsObject, name);
    }

    public boolean canNavigateBack() {
        return webView.canGoBack();
    }

    public void navigateBack() {
        webView.goBack();
    }

    /**
     * Detaches and destroys the web view; the view is not usable afterwards.
     */
    public void release() {
        // Removed first so the layout no longer holds the web view while it is destroyed.
        removeView(webView);
        webView.destroy();
    }
}
