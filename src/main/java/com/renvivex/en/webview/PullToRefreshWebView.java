package com.renvivex.en.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvivex.en.view.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * A BaseWebView inside a SmartRefreshLayout with the app's ClassicsHeader, so the page can be
 * pulled down to refresh.
 */
public class PullToRefreshWebView extends FrameLayout {

    private SmartRefreshLayout refreshLayout;
    private ClassicsHeader header;
    private BaseWebView webView;

    public PullToRefreshWebView(Context context) {
        this(context, null);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new SmartRefreshLayout(context);
        header = new ClassicsHeader(context);
        webView = new BaseWebView(context);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshContent(webView);
        refreshLayout.setEnableLoadMore(false);
        addView(refreshLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public BaseWebView getBaseWebView() {
        return webView;
    }

    public void setRefreshListener(OnRefreshListener listener) {
        refreshLayout.setOnRefreshListener(listener);
    }

    /**
     * How long, in milliseconds, the header keeps showing the result after completeRefresh.
     */
    public void setFinishDuration(int duration) {
        header.setFinishDuration(duration);
    }

    public void completeRefresh(boolean success) {
        refreshLayout.finishRefresh(success);
    }

    /**
     * The page has loaded its data: ends a refresh still running, without a result of its own.
     */
    public void completeLoad() {
        refreshLayout.finishRefresh();
    }

    public void setEnableRefresh(boolean enable) {
        refreshLayout.setEnableRefresh(enable);
    }
}
