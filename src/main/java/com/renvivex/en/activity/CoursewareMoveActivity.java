/*
 * Lets the user pick a target group in the courseware list web page, in either the select flow or
 * the move flow named by the launch type. The JSON list of items to move arrives in the intent and
 * is handed to the page on request through getMoveList. The page drives the rest through
 * ICourseListInterface callbacks, many of which are empty here. A reported success posts
 * SELECT_MOVE_SUCCESS or MOVE_SUCCESS according to the type and closes the screen, and the cancel
 * button posts a group-created event if the page created a group in the meantime. Back presses
 * climb group levels through the evaluater and are ignored at the top level.
 */
package com.renvivex.en.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.clvlib.event.Event;
import com.renvivex.en.R;
import com.renvivex.en.event.CoursewareEvent;
import com.renvivex.en.config.AppConfig;
import com.renvivex.en.helper.DataLoadHelper;
import com.renvivex.en.js.CourseListJsEvaluater;
import com.renvivex.en.js.CourseListJsInterface;
import com.renvivex.en.util.JsonUtil;
import com.renvivex.en.model.js.CoursewareMoveStatusParams;
import com.renvivex.en.model.js.GroupLoadedParams;
import com.renvivex.en.model.js.LevelChangeParams;
import com.renvivex.en.webview.BaseWebView;
import com.renvivex.en.webview.PullToRefreshWebView;
import com.renvivex.log.loglib.Logger;

/**
 * <p>课件移动、选择界面<p/>
 */
public class CoursewareMoveActivity extends BaseActivity
        implements CourseListJsInterface.ICourseListInterface {

    private CourseListJsEvaluater evaluater;
    private BaseWebView webView;
    /**
     * True at the top level of groups. It starts true and follows onLevelChange, and it decides
     * whether back is ignored and the back button hidden.
     */
    private boolean atTop;
    private DataLoadHelper helper;
    private String moveList;
    private int type;
    /**
     * Set by onGroupCreated and read only when the cancel button closes the screen.
     */
    private boolean groupCreated;
    private PullToRefreshWebView refreshWebView;
    private static final String moveListKey = "key_move_list";
    private static final String typeKey = "key_type";
    /**
     * typeSelect is also the default when the intent has no type extra.
     */
    public static final int typeSelect = 1;
    public static final int typeMove = 2;

    public static void start(Context context, String jsonParams, int type) {
        Intent intent = new Intent(context, CoursewareMoveActivity.class);
        intent.putExtra(moveListKey, jsonParams);
        intent.putExtra(typeKey, type);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extras first so type and moveList are set before the page can call back.
        readIntent();
        setContentView(R.layout.activity_courseware_move);
        setTitleText(R.string.activity_courseware_move_title);
        TextView cancel = new TextView(this);
        cancel.setText(getString(R.string.cancel));
        cancel.setTextColor(getResources().getColor(R.color.black_46));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(R.dimen.size_16));
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, 0, getResources()
                .getDimensionPixelSize(R.dimen.ps_padding), 0);
        cancel.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If a group was created here, the caller is told through an event that matches
                // the flow. For example, CourseDetailActivity turns MOVE_GROUP_CREATED into a
                // forced refresh when it leaves multiple mode.
                if (groupCreated) {
                    if (type == CoursewareMoveActivity.typeSelect) {
                        postEvent(new Event(CoursewareEvent.SELECT_GROUP_CREATED));
                    } else {
                        postEvent(new Event(CoursewareEvent.MOVE_GROUP_CREATED));
                    }
                }
                finish();
            }
        });
        setRightView(cancel);
        atTop = true;
        hideBackButton();
        refreshWebView = (PullToRefreshWebView) findViewById(R.id.ptr_webview);
        // Pull-to-refresh is off on this screen.
        refreshWebView.setEnableRefresh(false);
        webView = refreshWebView.getBaseWebView();
        webView.setHorizontalScrollBarEnabled(false);
        CourseListJsInterface jsInterface = new CourseListJsInterface();
        jsInterface.setICourseListInterface(this);
        evaluater = new CourseListJsEvaluater(webView);
        jsInterface.init(this, evaluater);
        webView.addJavascriptInterface(jsInterface, "enApp");
        // Loads the shared courseware list page rather than a URL from the intent.
        webView.loadUrl(AppConfig.UrlConfig.getCoursewareListUrl().toString());
    }

    private void readIntent() {
        Intent intent = getIntent();
        moveList = intent.getStringExtra(moveListKey);
        type = intent.getIntExtra(typeKey, CoursewareMoveActivity.typeSelect);
    }

    @Override
    public void openCourseware(String strJson) {

    }

    @Override
    public void shareCourseware(String strJson) {

    }

    @Override
    public void openCoursewareGroup(String strJson) {

    }

    @Override
    public void onRefreshed(String jsonStr) {}

    @Override
    public String checkNetwork() {
        return null;
    }

    @Override
    public void onScrollTop() {

    }

    @Override
    public void groupLoaded(GroupLoadedParams params) {

    }

    @Override
    public void deleteStatus(String data) {

    }

    @Override
    public void onDataLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshWebView.completeLoad();
            }
        });
    }

    @Override
    public String getMoveList() {
        // The page fetches the items to move from here. The value is exactly the JSON the starter
        // passed, or null if none was given.
        return moveList;
    }

    @Override
    public void moveList(String strJson) {

    }

    @Override
    public void moveStatus(String strJson) {
        CoursewareMoveStatusParams status =
                JsonUtil.fromJson(strJson, CoursewareMoveStatusParams.class);
        // Only error code 0 reports success and closes the screen; otherwise the screen stays
        // open.
        if (status.getError_code() == 0) {
            if (type == CoursewareMoveActivity.typeSelect) {
                postEvent(new Event(CoursewareEvent.SELECT_MOVE_SUCCESS));
            } else {
                // CourseDetailActivity listens for MOVE_SUCCESS and leaves multiple mode with a
                // refresh.
                postEvent(new Event(CoursewareEvent.MOVE_SUCCESS));
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    public void onSelectChange(String strJson) {

    }

    @Override
    public void onLevelChange(String paramsStr) {
        LevelChangeParams params = JsonUtil.fromJson(paramsStr, LevelChangeParams.class);
        // atTop is updated before the UI post, so onBackPressed sees the new level at once.
        atTop = params.isTop();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (atTop) {
                    hideBackButton();
                } else {
                    showBackButton();
                }
            }
        });
    }

    @Override
    public void onMoreClick(String paramsStr) {

    }

    @Override
    public void onBackPressed() {
        Logger.f(TAG, "");
        // At the top level back does nothing, and the screen can be left only through the cancel
        // button.
        if (atTop) {
            return;
        }
        // Below the top level the page goes up one level and then reports the new level through
        // onLevelChange.
        evaluater.levelBack();
    }

    @Override
    public void postMessage(int msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleLoadingState(msg);
            }
        });

    }

    @Override
    public void onGroupCreated() {
        groupCreated = true;
    }

    // 4: loading started, 5: loading finished
    private void handleLoadingState(int state) {
        // The helper is created on the first "started" message (4), and a "finished" message (5)
        // that arrives before any start is ignored.
        if (state == 4) {
            if (helper == null) {
                helper = new DataLoadHelper(this);
            }
            helper.showLoading();
        } else if (state == 5) {
            if (helper != null) {
                helper.hideLoading();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (helper != null) {
            helper.release();
        }
        super.onDestroy();
    }
}
