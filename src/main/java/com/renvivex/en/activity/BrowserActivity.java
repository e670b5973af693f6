/*
 * Shows a web page in an EnWebView, titled from the launch intent, and can expose a JavaScript
 * interface object supplied by the caller to that page. onCreate reads the intent extras, injects
 * the interface and only then loads the page. Back presses step through the web view's history
 * before the activity finishes.
 */
package com.renvivex.en.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvivex.en.R;
import com.renvivex.en.ui.StatusBarHelper;
import com.renvivex.en.js.CommonJsEvaluater;
import com.renvivex.en.js.CommonJsInterface;
import com.renvivex.en.webview.EnWebView;

import java.io.Serializable;

public class BrowserActivity extends BaseActivity {
    private static final String urlKey = "key_url";
    private static final String titleKey = "key_title";
    private static final String hookNameKey = "key_hook_name";
    private static final String jsInterfaceKey = "key_js_interface";

    private String url;
    private String title;
    private EnWebView webView;

    /**
     * Starts the screen without a JavaScript interface. A null url leaves the web view blank, and
     * a null or empty title keeps the default title.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(urlKey, url);
        intent.putExtra(titleKey, title);

        context.startActivity(intent);
    }

    /**
     * 跳转WebView，需要注入JavaScript接口
     * @param context 上下文
     * @param url H5地址
     * @param title 标题
     * @param jsHookObjName 注入对象名
     * @param jsInterface JavaScript接口
     */
    public static void start(Context context, String url, String title,
                             String jsHookObjName, Serializable jsInterface) {
        // initJsInterface injects the object only when both the hook name and the object are
        // non-null. The object must also be a CommonJsInterface, or the cast there throws
        // ClassCastException.
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(urlKey, url);
        intent.putExtra(titleKey, title);
        intent.putExtra(jsInterfaceKey, jsInterface);
        intent.putExtra(hookNameKey, jsHookObjName);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.white);
        setContentView(R.layout.activity_browser);
        final StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.apply();

        url = getIntent().getStringExtra(urlKey);
        title = getIntent().getStringExtra(titleKey);
        webView = (EnWebView) findViewById(R.id.webview);

        // Runs before loadPage so the interface is already registered on the web view when the
        // page starts loading.
        initJsInterface();

        if (url != null) {
            webView.loadPage(url);
        }

        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
    }

    /**
     * 初始化JavaScript接口
     */
    private void initJsInterface() {
        String jsObjHookName = getIntent().getStringExtra(hookNameKey);
        Serializable jsObject = getIntent().getSerializableExtra(jsInterfaceKey);
        if (jsObjHookName != null && jsObject != null) {
            CommonJsInterface commonJsInterface =
                    (CommonJsInterface)jsObject;
            // The interface receives this activity and an evaluater bound to the inner progress
            // web view, so it can run script back into the same page it is exposed to.
            commonJsInterface.init(this,
                    new CommonJsEvaluater(webView.getProgressWebView()));
            webView.addJsInterface(jsObject, jsObjHookName);
        }
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    private void goBackOrFinish() {
        // Back walks the page history first; the activity finishes only when there is nothing left
        // to go back to.
        if (webView.canNavigateBack()) {
            webView.navigateBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // webView is assigned partway through onCreate, so it can still be null here.
        if (webView != null) {
            webView.release();
        }
        super.onDestroy();
    }
}
