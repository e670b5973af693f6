package com.renvivex.en.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.fragment.ClvBaseFragment;
import com.renvivex.en.event.QRScanEvent;

/**
 * QRScanActivity's page for a scanned address, given in the argument "key_url". Page titles go to
 * the activity's title. Back steps through the page history first, then returns to the scanner.
 */
public class WebViewFragment extends ClvBaseFragment {

    private static final String KEY_URL = "key_url";

    private WebView webView;

    public WebViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                postEvent(new Event(QRScanEvent.TITLE_CHANGED), title);
            }
        });
        // The key reaches the focused web view before the activity, so the page's own history
        // goes back first.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        postEvent(new Event(QRScanEvent.GO_BACK));
                    }
                }
                return true;
            }
        });
        webView.loadUrl(getArguments().getString(KEY_URL));
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.requestFocus();
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        super.onDestroyView();
    }
}
