/*
 * The bridge for the courseware page. It tells one IOnLoadedListener when the courseware has
 * loaded and rendered and when its writing state changes, passing the WebView it was built with.
 * Drawing data goes out on the EventBus as a POST_WRITE_DATA event instead, so it is delivered
 * whether or not a listener is set.
 */
package com.renvivex.en.js;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.en.event.CoursewareMessage;
import com.renvivex.en.util.JsonUtil;
import com.renvivex.en.model.js.OnLoadedParams;

public class CourseWareJsInterface extends CommonJsInterface {

    private IOnLoadedListener mOnLoadedListener;
    /**
     * Passed back in the callbacks so the listener knows which WebView reported.
     */
    private WebView mWebView;

    public CourseWareJsInterface(WebView webView) {
        mWebView = webView;
    }

    public void setOnLoadedListener(IOnLoadedListener listener) {
        this.mOnLoadedListener = listener;
    }

    /**
     * Does nothing; it exists so the page's onInit call finds a native method.
     */
    @JavascriptInterface
    public void onInit() {
    }

    /*
    * 课件初始化完成
    */
    @JavascriptInterface
    public void onDataLoaded(String data) {
        // The page's aspect ratio comes from the JSON's ratio field and is passed on with the
        // WebView.
        OnLoadedParams onLoadedParams = JsonUtil.fromJson(data, OnLoadedParams.class);
        if (mOnLoadedListener != null) {
            mOnLoadedListener.onDataLoaded(mWebView, onLoadedParams.getRatio());
        }
    }

    /*
    * 课件渲染完成
    */
    @JavascriptInterface
    public void onRendered() {
        if (mOnLoadedListener != null) {
            mOnLoadedListener.onRendered(mWebView);
        }
    }

    /**
     * 课件涂鸦数据同步
     */
    @JavascriptInterface
    public void postWriteData(String jsonData) {
        Event event = new Event(CoursewareMessage.POST_WRITE_DATA);
        // The raw JSON is broadcast unchanged; subscribers parse it themselves.
        EventBus.getInstance().post(event, jsonData);
    }

    /**
     * 课件书写状态
     */
    @JavascriptInterface
    public void postWriteState(String jsonData) {
        // The writing-state JSON goes to the listener unparsed.
        if (mOnLoadedListener != null) {
            mOnLoadedListener.postWriteState(jsonData);
        }
    }

    public interface IOnLoadedListener {
        void onDataLoaded(WebView webView, float ratio);

        void onRendered(WebView webView);

        void postWriteState(String data);
    }
}
