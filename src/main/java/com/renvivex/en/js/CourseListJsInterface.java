/*
 * The bridge for the course-list page. Each @JavascriptInterface method logs or tracks as needed,
 * then passes the page's call on to the single ICourseListInterface set through
 * setICourseListInterface. Without a listener, void calls do nothing and the two calls that return
 * a string answer with an empty string. Message ids other than 4001 reach the listener through the
 * postMessage(int) override.
 */
package com.renvivex.en.js;

import android.webkit.JavascriptInterface;

import com.renvivex.en.util.Analytics;
import com.renvivex.en.util.JsonUtil;
import com.renvivex.en.model.js.GroupLoadedParams;
import com.renvivex.log.loglib.Logger;

public class CourseListJsInterface extends CommonJsInterface {
    private ICourseListInterface mListener;

    public void setICourseListInterface(ICourseListInterface listener) {
        this.mListener = listener;
    }

    @JavascriptInterface
    public void shareCourseware(String data) {
        // The analytics event is recorded before the listener check, so it is counted even when no
        // listener is set.
        Analytics.trackEvent("cloud_list_share_clickbtn", "button_position", "云课件界面");
        if (mListener != null) {
            mListener.shareCourseware(data);
        }
    }

    @JavascriptInterface
    public void openCourseware(String data) {
        if (mListener != null) {
            mListener.openCourseware(data);
        }
    }

    @JavascriptInterface
    public void openCoursewareGroup(String data) {
        if (mListener != null) {
            mListener.openCoursewareGroup(data);
        }
    }

    @JavascriptInterface
    public void onScrollTop() {
        if (mListener != null) {
            mListener.onScrollTop();
        }
    }

    @JavascriptInterface
    public void onRefreshed(final String data) {
        if (mListener != null) {
            mListener.onRefreshed(data);
        }
    }

    @JavascriptInterface
    public String checkNetwork() {
        if (mListener != null) {
            return mListener.checkNetwork();
        }
        // An empty string tells the page there was no answer, because no listener is attached.
        return "";
    }

    @JavascriptInterface
    public void groupLoaded(String json) {
        Logger.d(TAG, "groupLoaded: " + json);
        // Parsed before the listener check; the listener receives whatever JsonUtil.fromJson
        // returns.
        GroupLoadedParams groupsParams = JsonUtil.fromJson(json, GroupLoadedParams.class);
        if (mListener != null) {
            mListener.groupLoaded(groupsParams);
        }
    }

    @JavascriptInterface
    public void onDataLoaded() {
        Logger.d(TAG, "onDataLoaded");
        if (mListener != null) {
            mListener.onDataLoaded();
        }
    }

    @JavascriptInterface
    public void onMoreClick(String data) {
        Logger.d(TAG, "onMoreClick: " + data);
        if (mListener != null) {
            mListener.onMoreClick(data);
        }
    }


    @JavascriptInterface
    public void onSelectChange(String data) {
        Logger.d(TAG, "onSelectChange: " + data);
        if (mListener != null) {
            mListener.onSelectChange(data);
        }
    }

    @JavascriptInterface
    public void moveList(String data) {
        Logger.d(TAG, "moveList: " + data);
        if (mListener != null) {
            mListener.moveList(data);
        }
    }

    @JavascriptInterface
    public String getMoveList() {
        Logger.d(TAG, "getMoveList");
        if (mListener != null) {
            return mListener.getMoveList();
        }
        // The same empty-string fallback as checkNetwork.
        return "";
    }

    @JavascriptInterface
    public void moveStatus(String data) {
        Logger.d(TAG, "moveStatus");
        if (mListener != null) {
            mListener.moveStatus(data);
        }
    }

    @JavascriptInterface
    public void deleteStatus(String data) {
        Logger.d(TAG, "deleteStatus");
        if (mListener != null) {
            mListener.deleteStatus(data);
        }
    }

    /**
     * 网页的层级改变
     */
    @JavascriptInterface
    public void onLevelChange(String data) {
        Logger.d(TAG, "onLevelChange: " + data);
        if (mListener != null) {
            mListener.onLevelChange(data);
        }
    }


    /**
     * 文件夹新建完成回调
     */
    @JavascriptInterface
    public void onGroupCreated(String data) {
        Logger.d(TAG, "onGroupCreated: " + data);
        if (mListener != null) {
            // The page's data is only logged; the listener is told only that creation finished.
            mListener.onGroupCreated();
        }
    }

    /**
     * Receives every message id except 4001 from the base postMessage(String).
     */
    @Override
    protected void postMessage(int id) {
        if (mListener != null) {
            mListener.postMessage(id);
        }
    }

    /**
     * Callbacks for the page's calls. They arrive on the WebView bridge thread, so any UI work
     * must be moved to the main thread.
     */
    public interface ICourseListInterface {
        void shareCourseware(String data);

        void openCourseware(String data);

        void openCoursewareGroup(String data);

        void onScrollTop();

        void onRefreshed(final String data);

        String checkNetwork();

        void groupLoaded(GroupLoadedParams params);

        void postMessage(int id);

        void onDataLoaded();

        void onGroupCreated();

        void onMoreClick(String data);

        void onSelectChange(String data);

        void moveList(String moveInfo);

        String getMoveList();

        void moveStatus(String data);

        void deleteStatus(String data);

        void onLevelChange(String data);
    }
}
