package com.renvivex.en.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.fragment.ClvBaseFragment;
import com.renvivex.en.R;
import com.renvivex.en.activity.CourseDetailActivity;
import com.renvivex.en.activity.courseware.PreviewCourseActivity;
import com.renvivex.en.config.AppConfig;
import com.renvivex.en.dialog.ShareDialog;
import com.renvivex.en.event.CoursewareEvent;
import com.renvivex.en.helper.DataLoadHelper;
import com.renvivex.en.js.CourseListJsEvaluater;
import com.renvivex.en.js.CourseListJsInterface;
import com.renvivex.en.model.js.CoursewareParams;
import com.renvivex.en.model.js.GroupLoadedParams;
import com.renvivex.en.model.js.LevelChangeParams;
import com.renvivex.en.model.js.OpenCourseWareParams;
import com.renvivex.en.model.js.RefreshedParams;
import com.renvivex.en.model.js.ShareCourseWareParams;
import com.renvivex.en.util.AppUtil;
import com.renvivex.en.util.JsonUtil;
import com.renvivex.en.webview.BaseWebView;
import com.renvivex.en.webview.PullToRefreshWebView;
import com.renvivex.log.loglib.Logger;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MainActivity's cloud courseware tab: the courseware list page, which reaches the app through the
 * "enApp" bridge. A courseware opens its preview, a group opens CourseDetailActivity, and the tab
 * bar hides while the page is below its top level.
 */
public class CoursewareFragment extends ClvBaseFragment implements OnRefreshListener,
        CourseListJsInterface.ICourseListInterface {

    private static final String TAG = "CoursewareFragment";

    private PullToRefreshWebView refreshWebView;
    private BaseWebView webView;
    private CourseListJsEvaluater evaluater;
    private DataLoadHelper helper;

    public CoursewareFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_courseware, container, false);
        refreshWebView = (PullToRefreshWebView) view.findViewById(R.id.courseware_ptr_webview);
        refreshWebView.setRefreshListener(this);
        webView = refreshWebView.getBaseWebView();
        webView.setHorizontalScrollBarEnabled(false);
        CourseListJsInterface jsInterface = new CourseListJsInterface();
        jsInterface.setICourseListInterface(this);
        evaluater = new CourseListJsEvaluater(webView);
        jsInterface.init(getActivity(), evaluater);
        // Registered before loadUrl so the page can reach "enApp" from its first load.
        webView.addJavascriptInterface(jsInterface, "enApp");
        webView.loadUrl(AppConfig.UrlConfig.getCoursewareListUrl().toString());
        return view;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        evaluater.beginRefresh();
    }

    // JavaScript bridge calls arrive off the UI thread, so view work is posted to it.

    @Override
    public void shareCourseware(String data) {
        final ShareCourseWareParams params = JsonUtil.fromJson(data, ShareCourseWareParams.class);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ShareDialog(getActivity(), params).show();
            }
        });
    }

    @Override
    public void openCourseware(String data) {
        OpenCourseWareParams params = JsonUtil.fromJson(data, OpenCourseWareParams.class);
        PreviewCourseActivity.start(getActivity(), params, false);
    }

    @Override
    public void openCoursewareGroup(String data) {
        Logger.f(TAG, "openCoursewareGroup: " + data);
        final String name = JsonUtil.fromJson(data, CoursewareParams.class).getName();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The group is shown by the page at the address this view holds, under the
                // group's name.
                CourseDetailActivity.start(getActivity(), webView.getUrl(), name);
            }
        });
    }

    @Override
    public void onScrollTop() {
    }

    @Override
    public void onRefreshed(String data) {
        Logger.f(TAG, "onRefreshed: " + data);
        final RefreshedParams params = JsonUtil.fromJson(data, RefreshedParams.class);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code 0 is success and finishes quickly (500 ms); any other code keeps the
                // failure state on screen for 3000 ms.
                if (params.getCode() == 0) {
                    refreshWebView.setFinishDuration(500);
                    refreshWebView.completeRefresh(true);
                } else {
                    refreshWebView.setFinishDuration(3000);
                    refreshWebView.completeRefresh(false);
                }
            }
        });
    }

    @Override
    public String checkNetwork() {
        // {"error_code":0} when the network is up, {"error_code":1} when it is down.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error_code", AppUtil.isNetworkAvailable(getActivity()) ? 0 : 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void groupLoaded(GroupLoadedParams params) {
    }

    @Override
    public void postMessage(final int id) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleLoadingState(id);
            }
        });
    }

    // 4: loading started, 5: loading finished
    private void handleLoadingState(int state) {
        if (state == 4) {
            if (helper == null) {
                helper = new DataLoadHelper(getActivity());
            }
            helper.showLoading();
        } else if (state == 5) {
            if (helper != null) {
                helper.hideLoading();
            }
        }
    }

    @Override
    public void onDataLoaded() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshWebView.completeLoad();
            }
        });
    }

    @Override
    public void onGroupCreated() {
    }

    @Override
    public void onMoreClick(String data) {
    }

    @Override
    public void onSelectChange(String data) {
    }

    @Override
    public void moveList(String moveInfo) {
    }

    @Override
    public String getMoveList() {
        return null;
    }

    @Override
    public void moveStatus(String data) {
    }

    @Override
    public void deleteStatus(String data) {
    }

    @Override
    public void onLevelChange(String data) {
        final LevelChangeParams params = JsonUtil.fromJson(data, LevelChangeParams.class);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Below the top level the page takes the whole screen and pull refresh is off.
                if (params.isTop()) {
                    postEvent(new Event(CoursewareEvent.SHOW_TAB_BAR));
                    refreshWebView.setEnableRefresh(true);
                } else {
                    postEvent(new Event(CoursewareEvent.HIDE_TAB_BAR));
                    refreshWebView.setEnableRefresh(false);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (helper != null) {
            helper.release();
        }
        super.onDestroy();
    }
}
