/*
 * Shows the coursewares currently opened on the logged-in PC, either as a counted list or as an
 * empty illustration, and lets the user open one in preview or log the PC out. A CourseWareHelper
 * is created and told to load before the views exist. Its listener pushes either a full list
 * through updateCourseWares or a single item change straight into the list view. After layout, a
 * posted task reads the helper's current list. Losing the connection or a close-courseware event
 * closes the screen.
 */
package com.renvivex.en.activity.courseware;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.R;
import com.renvivex.en.activity.BaseActivity;
import com.renvivex.en.event.CoursewareMessage;
import com.renvivex.en.helper.CourseWareHelper;
import com.renvivex.en.listener.CourseWareListener;
import com.renvivex.en.model.command.CourseWareListMessage;
import com.renvivex.en.util.Analytics;
import com.renvivex.en.view.courseware.CourseWareListView;
import com.renvivex.log.loglib.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PCStatusActivity extends BaseActivity implements EventListener, CourseWareListView.ItemClickListener {
    private static final String TAG = "PCStatusActivity";
    public static final int REQUEST_CODE = 291;

    private TextView courseWareCountView;
    private ImageView indicatorImageView;
    private CourseWareListView courseWareListView;
    private CourseWareHelper courseWareHelper;

    /**
     * Last list given to updateCourseWares; clicks index into it, while single item changes update
     * only the view.
     */
    private List<CourseWareListMessage.CourseWareData> courseWares;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_status);
        this.setTitleText(R.string.pc_has_login_hint);

        initCourseWareHelper();
        initViews();
        registerEvents();
    }

    private void initViews() {
        courseWareListView = findViewById(R.id.course_ware_list_view);
        indicatorImageView = findViewById(R.id.indicator_image_view);
        courseWareCountView = findViewById(R.id.course_ware_count_view);
        courseWareListView.setOnItemClickListener(this);
        // Posting defers the first fill until the list view's message queue runs, after onCreate
        // has finished.
        courseWareListView.post(new Runnable() {
            @Override
            public void run() {
                updateCourseWares(courseWareHelper.getCourseWares());
            }
        });
    }

    private void initCourseWareHelper() {
        courseWareHelper = new CourseWareHelper(this);
        courseWareHelper.setListener(new CourseWareListener() {
            @Override
            public void onListRefreshed(List<CourseWareListMessage.CourseWareData> datas) {
                Logger.info(TAG, "onListRefreshed: " + datas);
                updateCourseWares(datas);
            }

            @Override
            public void onListDataChange(CourseWareListMessage.CourseWareData data, int pos) {
                Logger.info(TAG, "onListDataChange: " + data.getName() + ", " + data.getState() + ", " + pos);
                courseWareListView.updateItem(data, pos);
                // The count is read back from the list view so it reflects the item change that
                // was just applied.
                int dataSize = courseWareListView.getDataSize();
                if (dataSize == 0) {
                    showEmptyState();
                } else {
                    showCourseWareCount(dataSize);
                }
            }
        });
        courseWareHelper.load();
    }

    private void updateCourseWares(List<CourseWareListMessage.CourseWareData> courseWares) {
        this.courseWares = courseWares;
        // Null or empty both show the empty state, yet the list view is still given the list as
        // is.
        if (courseWares == null || courseWares.isEmpty()) {
            showEmptyState();
        } else {
            showCourseWareCount(courseWares.size());
        }
        courseWareListView.setData(courseWares);
    }

    private void showCourseWareCount(int count) {
        courseWareCountView.setText(getString(R.string.pc_course_ware_opened_count, count));
        courseWareCountView.setVisibility(View.VISIBLE);
        courseWareListView.setVisibility(View.VISIBLE);
        indicatorImageView.setVisibility(View.GONE);
        // The content background is gray while listing and white in the empty state.
        findViewById(R.id.content_view).setBackgroundColor(getResources().getColor(R.color.gray_f4));
    }

    private void showEmptyState() {
        courseWareCountView.setVisibility(View.GONE);
        courseWareListView.setVisibility(View.GONE);
        indicatorImageView.setVisibility(View.VISIBLE);
        findViewById(R.id.content_view).setBackgroundColor(getResources().getColor(R.color.white));
    }

    public void logout(View view) {
        Analytics.trackEvent("statusbar_2_logoutPC");
        // Returns OK to the caller, then announces the PC logout on the event bus.
        setResult(RESULT_OK, new Intent());
        finish();
        postEvent(new Event(CoursewareMessage.PC_LOGOUT));
    }

    @Override
    protected void onDestroy() {
        unregisterEvents();
        courseWareHelper.release();
        super.onDestroy();
    }

    @Override
    public void onItemClick(int pos) {
        Map<String, Object> map = new HashMap<>();
        map.put("button_position", "状态栏二级");
        map.put("courseware_num", courseWares.size());
        // 点击开启课件埋点
        Analytics.trackEvent("lesson_start", map);
        // 点击位置未超过范围
        if (courseWares.size() > pos) {
            // Id, name and version come from the same entry: with 3 entries, pos 2 opens the third
            // and pos 3 is skipped by the check above.
            PreviewCourseActivity.start(this,
                    courseWares.get(pos).getId(), courseWares.get(pos).getName(), courseWares.get(pos).getVersion(), true);
        }
    }

    private void registerEvents() {
        // Must match the list in unregisterEvents so onDestroy removes both subscriptions.
        registerEvents(this,
                CoursewareMessage.CONNECTION_LOST,
                CoursewareMessage.CLOSE_COURSEWARE
        );
    }

    private void unregisterEvents() {
        unregisterEvents(CoursewareMessage.CONNECTION_LOST,
                CoursewareMessage.CLOSE_COURSEWARE
        );
    }

    @Override
    public void onEvent(Event event, Object... objects) {
        if (event.equals(CoursewareMessage.CONNECTION_LOST)
            || event.equals(CoursewareMessage.CLOSE_COURSEWARE)) {
            finish();
        }
    }
}
