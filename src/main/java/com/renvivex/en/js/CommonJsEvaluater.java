/*
 * Calls JavaScript functions on the page's enApp object from native code by formatting a
 * "javascript:enApp.name(args)" string and passing it to WebView.evaluateJavascript with no result
 * callback. Subclasses add calls for their own pages through the shared mWebView and HEADER_JS.
 */
package com.renvivex.en.js;

import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.renvivex.en.model.js.DialogOperationParams;

import org.json.JSONObject;

public class CommonJsEvaluater {

    protected WebView mWebView;
    /**
     * Evaluates to "javascript:enApp.", the prefix for every call built here and in subclasses.
     */
    protected static final String HEADER_JS = String.format("javascript:%s.", "enApp");


    public CommonJsEvaluater(@NonNull WebView webView) {
        this.mWebView = webView;
    }


    /**
     * 弹窗点击回调
     */
    public void dialogOperation(int id, boolean operation, JSONObject payload, JSONObject extra) {
        DialogOperationParams params = new DialogOperationParams();
        params.setId(id);
        params.setOperation(operation);
        if (payload != null) {
            params.setPayload(payload);
        }
        if (extra != null) {
            params.setExtra(extra);
        }
        // Payload and extra are left unset when null. The whole params object is serialized as the
        // single JSON argument.
        mWebView.evaluateJavascript(String.format("%sdialogOperation(%s)", HEADER_JS, params.toJson()), null);
    }

    /**
     * 通知网页
     */

    public void noticeWeb(String data) {
        // data is inserted as it is, so it must already be a valid JavaScript expression such as a
        // JSON literal.
        mWebView.evaluateJavascript(String.format("%snoticeWeb(%s)", HEADER_JS, data), null);
    }


}
