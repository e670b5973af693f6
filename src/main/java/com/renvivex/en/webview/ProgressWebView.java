/*
 * Replaces BaseWebView's web view client and sets a chrome client, each forwarding one callback to
 * the listener given at construction: page start as onLoadStart and each progress value as
 * onProgressChanged. A client set on the view later replaces these and ends that forwarding.
 */
package com.renvivex.en.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvivex.en.listener.StateListener;

/**
 * Reports the start and the progress of each page load to its listener, which may be null.
 */
public class ProgressWebView extends BaseWebView {

    private final StateListener listener;

    public ProgressWebView(Context context, AttributeSet attrs, StateListener listener) {
        super(context, attrs);
        this.listener = listener;
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The super call keeps the default page-start handling before the listener is
                // told.
                super.onPageStarted(view, url, favicon);
                // Checked on every callback, since the listener may be null.
                if (ProgressWebView.this.listener != null) {
                    ProgressWebView.this.listener.onLoadStart();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (ProgressWebView.this.listener != null) {
                    ProgressWebView.this.listener.onProgressChanged(newProgress);
                }
            }
        });
    }
}
