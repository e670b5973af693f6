/*
 * Shows one courseware in a WebView-based screen that switches between a preview layout and a
 * full-screen teaching layout, with page turning, annotation drawing and sharing. onCreate reads
 * the ware id, name, version and flags, builds the views, then posts work that creates and loads
 * the first WebView after layout. The CoursewareController then calls back through the listener
 * methods (load start, data loaded, rendered, pages changed, version changed). A page count
 * switches into teach mode, which an animated percentage from TransformAnimatorHelper drives by
 * blending bar colours and top padding. Annotation starts on an ANNOTATION_START bus event; colour
 * and thickness popups broadcast the chosen paint style.
 */
package com.renvivex.en.activity.courseware;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.R;
import com.renvivex.en.activity.BaseActivity;
import com.renvivex.en.adapter.AnnotationColorAdapter;
import com.renvivex.en.adapter.AnnotationColorAdapter.AnnotationItem;
import com.renvivex.en.controller.CoursewareController;
import com.renvivex.en.controller.EClassController;
import com.renvivex.en.dialog.ErrorDialog;
import com.renvivex.en.dialog.LoadingDialog;
import com.renvivex.en.dialog.ShareDialog;
import com.renvivex.en.listener.PageListener;
import com.renvivex.en.listener.StateListener;
import com.renvivex.en.event.CoursewareEvent;
import com.renvivex.en.event.CoursewareMessage;
import com.renvivex.en.helper.TransformAnimatorHelper;
import com.renvivex.en.popup.AnnotationPopup;
import com.renvivex.en.popup.ToolMenuPopup;
import com.renvivex.en.connection.ServerManager;
import com.renvivex.en.js.CourseWareJsInterface;
import com.renvivex.en.util.Analytics;
import com.renvivex.en.util.AppUtil;
import com.renvivex.en.util.ColorUtil;
import com.renvivex.en.util.JsonUtil;
import com.renvivex.en.util.ToastUtils;
import com.renvivex.en.model.command.AnnotationPaintMessage;
import com.renvivex.en.model.js.AnnotationStatusParams;
import com.renvivex.en.model.js.OpenCourseWareParams;
import com.renvivex.en.model.js.ShareCourseWareParams;
import com.renvivex.en.view.AnnotationCircleView;
import com.renvivex.en.view.courseware.PageTextView;
import com.renvivex.en.view.eclass.EClassEntranceView;
import com.renvivex.en.webview.BaseWebView;
import com.renvivex.en.webview.ProgressWebView;
import com.renvivex.log.loglib.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the controller, animator, tool menu and JS bridge callback interfaces so each of them
 * reports straight back into this activity.
 */
public class PreviewCourseActivity extends BaseActivity
        implements EventListener,
                   StateListener,
                   PageListener,
                   TransformAnimatorHelper.PercentageListener,
                   ToolMenuPopup.OnToolClickListener,
                   ToolMenuPopup.OnToolSelectListener,
                   CourseWareJsInterface.IOnLoadedListener {

    private static final String logTag = "PreviewCourseActivity";

    /**
     * Window in milliseconds, measured with SystemClock.elapsedRealtime, within which a second tap
     * on the clear button really clears the annotations.
     */
    private static final int CLEAR_CONFIRM_INTERVAL = 2000;

    /**
     * Posted by onLoadStart and cancelled by onDataLoaded, COURSE_ERROR or its own handling.
     */
    private static final int MSG_CONNECT_TIMEOUT      = 17;

    /**
     * These keys serve both as Intent extra names in start() and as saved-instance-state keys, so
     * onCreate can read the same values from either source.
     */
    private static final String KEY_WARE_ID = "course_ware_id";
    private static final String KEY_WARE_NAME = "course_ware_name";
    private static final String KEY_WARE_VERSION = "course_ware_version";
    private static final String KEY_TEACH_ONLY = "course_teach_only";
    private static final String KEY_SHARE_PARAMS = "course_share_params";

    /**
     * Duration handed to TransformAnimatorHelper for the preview-to-teach transition and its
     * rollback.
     */
    private static final int TRANSFORM_DURATION = 500;

    private String wareId;
    private String wareName;
    /**
     * Replaced by onVersionChanged and passed to every loadPreviewCourse and loadTeachCourse call.
     */
    private int wareVersion;
    /**
     * Set only by the start overload that takes OpenCourseWareParams; with the other overload it
     * stays null when showShareDialog converts it.
     */
    private OpenCourseWareParams shareParams;
    /**
     * Read once in initController to decide whether the teach WebView is created and teaching
     * started at once, skipping the preview WebView.
     */
    private boolean teachOnly;
    /**
     * Last total reported by onPagesChanged; it stays 0 until then, and enterTeachMode creates the
     * EClassController only once it is non-zero.
     */
    private int totalPages;

    /**
     * Endpoints of the transition: percentage 0 uses lightStyle and 1 uses darkStyle.
     * darkStyle.barOffset is never assigned, so it stays 0 and the top padding shrinks from the
     * status bar height to nothing in teach mode.
     */
    private BarStyle lightStyle = new BarStyle();
    private BarStyle darkStyle = new BarStyle();
    private int topBarHeight;

    private View toolBar;
    /**
     * Created lazily on first entry to teach mode, or in initController when teachOnly; afterwards
     * it is hidden and shown rather than rebuilt.
     */
    private BaseWebView teachWebView;
    private BaseWebView previewWebView;
    private FrameLayout contentContainer;
    private FrameLayout webViewContainer;

    private boolean inTeachMode;
    /**
     * Cleared by onVersionChanged and set by onRendered; reloadIfNotRendered reloads whichever
     * WebView has not rendered yet.
     */
    private boolean previewRendered;
    private boolean teachRendered;

    private PageTextView pageText;

    private CoursewareController coursewareController;
    private TransformAnimatorHelper transformHelper;

    private EClassController eClassController;

    /**
     * Set and cleared by postWriteState; while true, nextPage and prevPage return without turning
     * the page.
     */
    private boolean annotationStarted; // called by js

    private AnnotationCircleView annotationCircleView;
    /**
     * colorName is always colorNames[i] for the colour at position i of R.array.annotation_colors,
     * so both arrays are indexed in parallel.
     */
    private String colorName;
    private String[] colorNames;
    private int colorRes;
    /**
     * Indexed in parallel with R.array.annotation_thickness; the selected value is sent as the
     * paint width.
     */
    private int[] thicknessValues;
    private int currentThickness;

    /**
     * Kept so that reopening the thickness popup can recolour its preview circles with the current
     * colour.
     */
    private AnnotationColorAdapter thicknessAdapter;
    private AnnotationPopup colorPopup;
    private AnnotationPopup thicknessPopup;
    private View annotationBar;

    /**
     * Decides whether Back only closes the annotation bar or is passed on to the controller.
     */
    private boolean annotationBarShown;

    private LoadingDialog loadingDialog;

    /**
     * Set once in onDataLoaded and reported through isDataLoaded; nothing here resets it.
     */
    private boolean dataLoaded;

    /** System UI visibility saved before entering teach mode. */
    private int savedSystemUiVisibility;

    /**
     * Starts at 0, so the first tap on clear compares against boot time and normally just shows
     * the tip.
     */
    private long lastClearClick;

    /**
     * Created lazily on the first progress callback and then reused.
     */
    private ProgressBar progressBar;

    /**
     * Bound to the main looper, so the timeout runs on the UI thread. removeMessages drops any
     * other timeouts still queued by repeated onLoadStart calls, so the toast is shown once.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == MSG_CONNECT_TIMEOUT) {
                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                dismissLoading();
                ToastUtils.show(PreviewCourseActivity.this, R.string.connect_mis_error);
            }
        }
    };

    /**
     * Launches without share params, so shareParams is null in the new activity.
     */
    public static void start(Activity activity,
                             @NonNull String wareId,
                             @NonNull String wareName,
                             int wareVersion,
                             boolean teachOnly) {
        Intent intent = new Intent(activity, PreviewCourseActivity.class);
        intent.putExtra(KEY_WARE_ID, wareId);
        intent.putExtra(KEY_WARE_NAME, wareName);
        intent.putExtra(KEY_WARE_VERSION, wareVersion);
        intent.putExtra(KEY_TEACH_ONLY, teachOnly);
        activity.startActivity(intent);
    }

    /**
     * Copies id, name and version out of the params and also stores the whole object so sharing
     * can reuse it.
     */
    public static void start(Activity activity, @NonNull OpenCourseWareParams params, boolean teachOnly) {
        Intent intent = new Intent(activity, PreviewCourseActivity.class);
        intent.putExtra(KEY_WARE_ID, params.getId());
        intent.putExtra(KEY_WARE_NAME, params.getName());
        intent.putExtra(KEY_WARE_VERSION, params.getVersion());
        intent.putExtra(KEY_TEACH_ONLY, teachOnly);
        intent.putExtra(KEY_SHARE_PARAMS, params);
        activity.startActivity(intent);
    }

    /**
     * Saved state takes precedence over the launching Intent. initViews must run before
     * initController, because initController posts to webViewContainer and uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_start_course_layout);

        // On recreation KEY_TEACH_ONLY holds the saved inTeachMode value, so an activity that was
        // teaching comes back teach-only.
        if (savedInstanceState != null) {
            wareId = savedInstanceState.getString(KEY_WARE_ID, null);
            wareName = savedInstanceState.getString(KEY_WARE_NAME, null);
            wareVersion = savedInstanceState.getInt(KEY_WARE_VERSION, 0);
            teachOnly = savedInstanceState.getBoolean(KEY_TEACH_ONLY);
            shareParams = (OpenCourseWareParams) savedInstanceState.getSerializable(KEY_SHARE_PARAMS);
        } else {
            wareId = getIntent().getStringExtra(KEY_WARE_ID);
            wareName = getIntent().getStringExtra(KEY_WARE_NAME);
            wareVersion = getIntent().getIntExtra(KEY_WARE_VERSION, 0);
            teachOnly = getIntent().getBooleanExtra(KEY_TEACH_ONLY, false);
            shareParams = (OpenCourseWareParams) getIntent().getSerializableExtra(KEY_SHARE_PARAMS);
        }

        registerMessages();
        initViews();
        initBarStyles();
        initController();

        // Both arrays start at index 0, matching the first item that the popups mark as selected.
        colorNames = getResources().getStringArray(R.array.annotation_colors_string_array);
        colorName = colorNames[0];
        thicknessValues = getResources().getIntArray(R.array.annotation_thickness_integer_array);
        currentThickness = thicknessValues[0];
        // colorRes holds a color resource id, not an ARGB value, because it is compared with the
        // resource ids read from R.array.annotation_colors.
        colorRes = R.color.red;
    }

    /**
     * Inflates the tool bar at the fixed top_bar_height into top_bar_container, keeps its page
     * label, and hands the tool menu layout to the base class.
     */
    private void initViews() {
        transformHelper = new TransformAnimatorHelper(TRANSFORM_DURATION);
        transformHelper.setPercentageListener(this);

        contentContainer = (FrameLayout) findViewById(R.id.content_container);
        toolBar = LayoutInflater.from(this).inflate(R.layout.tool_bar_course_ware, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.top_bar_height));
        toolBar.setLayoutParams(layoutParams);
        pageText = (PageTextView) toolBar.findViewById(R.id.course_ware_tool_page);
        ((FrameLayout)findViewById(R.id.top_bar_container)).addView(toolBar);

        View toolMenu = LayoutInflater.from(this).inflate(R.layout.pre_course_tool_layout, null);
        setToolLayout(toolMenu);

        webViewContainer = (FrameLayout)findViewById(R.id.webview_container);
    }

    /**
     * Uses the application context for the WebView and binds it to the controller before
     * returning; callers bind it a second time.
     */
    private BaseWebView createWebView() {
        BaseWebView webView = new ProgressWebView(getApplicationContext(), null, this);
        coursewareController.bindWebView(webView, this);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return webView;
    }

    /**
     * lightStyle gets the status bar height as its offset; darkStyle keeps offset 0.
     */
    private void initBarStyles() {
        topBarHeight = getResources().getDimensionPixelSize(R.dimen.top_bar_height);
        lightStyle.barColor = getResources().getColor(R.color.gray_e4);
        lightStyle.barOffset = AppUtil.getStatusBarHeight(this);

        darkStyle.barColor = getResources().getColor(R.color.black_33);
    }

    /**
     * The Runnable posted to webViewContainer runs after the container is laid out, so
     * applyAspectRatio sees its real height. 0.5625 is height over width: with a height of 720 px
     * the width becomes 720 / 0.5625 = 1280 px.
     */
    private void initController() {
        coursewareController = new CoursewareController(this, wareId, teachOnly);
        coursewareController.setListener(this);

        webViewContainer.post(new Runnable() {
            @Override
            public void run() {
                coursewareController.init();

                applyAspectRatio(0.5625f);

                if (teachOnly) {
                    if (teachWebView == null) {
                        teachWebView = createWebView();
                        teachWebView.setTag("授课");
                        coursewareController.bindWebView(teachWebView, PreviewCourseActivity.this);
                    }

                    // No parent means the view was just created, so it is added and loaded;
                    // otherwise the existing view is made current and shown.
                    if (teachWebView.getParent() == null) {
                        webViewContainer.addView(teachWebView);
                        coursewareController.loadTeachCourse(teachWebView, wareVersion);
                    } else {
                        coursewareController.setCurrentWebView(teachWebView);
                        teachWebView.setVisibility(View.VISIBLE);
                    }
                    coursewareController.startTeaching(wareName, wareVersion);
                } else {
                    // In preview-only startup the teach WebView is left null until enterTeachMode
                    // needs it.
                    previewWebView = createWebView();
                    previewWebView.setTag("预览");
                    webViewContainer.addView(previewWebView);

                    coursewareController.bindWebView(previewWebView, PreviewCourseActivity.this);
                    coursewareController.loadPreviewCourse(previewWebView, wareVersion);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        coursewareController.onStart();
    }

    /**
     * Links the entrance view both ways, to the controller and to the new EClassController;
     * onDestroy and exitTeachMode undo this.
     */
    private void initEClassController() {
        Logger.info(logTag, "initEClassController");
        eClassController = new EClassController(this, coursewareController);
        EClassEntranceView entranceView = (EClassEntranceView)findViewById(R.id.e_class_entrance_view);
        coursewareController.setEClassEntranceView(entranceView);
        coursewareController.setEClassController(eClassController);
        eClassController.setEntranceView(entranceView);
    }

    /**
     * Dispatches clicks by view id from the tool bar, the tool menu and the annotation bar; ids
     * not listed are ignored.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.course_ware_tool_next_slice_button:
                Analytics.trackEvent("lesson_pageturing", buildPageParams(true));
                nextPage();
                break;

            case R.id.course_ware_tool_prev_slice_button:
                Analytics.trackEvent("lesson_pageturing", buildPageParams(false));
                prevPage();
                break;

            case R.id.annotation_color:
                showColorPopup(v);
                break;

            case R.id.annotation_thickness:
                showThicknessPopup(v);
                break;

            case R.id.annotation_clear:
                clearAnnotation();
                break;

            case R.id.course_ware_tool_quit_course:
                coursewareController.quitCourse();
                break;

            case R.id.stop_annotation:
                stopAnnotation();
                break;
            case R.id.course_ware_tool_ic_tool:
                Analytics.trackEvent("lesson_tools");
                new ToolMenuPopup(this, AppUtil.isTablet())
                        .setOnToolSelectListener(this)
                        .setOnToolClickListener(this)
                        .showAt(v);
                break;
            case R.id.course_ware_tool_share:
                Analytics.trackEvent("cloud_list_share_clickbtn", "button_position", "预览课件界面");
                showShareDialog();
                break;
            // Braces give the params map its own scope inside the switch.
            case R.id.course_ware_tool_start: {
                Map<String, Object> params = new HashMap<>();
                params.put("button_position", "预览课件界面");
                params.put("courseware_num", coursewareController.getCoursewareCount());
                Analytics.trackEvent("lesson_start", params);
                coursewareController.startTeaching(wareName, wareVersion);
                break;
            }
        }
    }

    /**
     * Builds analytics params: the button position depends on inTeachMode, and the direction is
     * "down" for next and "up" for previous.
     */
    private Map<String, Object> buildPageParams(boolean next) {
        Map<String, Object> params = new HashMap<>();
        if (inTeachMode) {
            params.put("button_position", "授课界面");
        } else {
            params.put("button_position", "预览课件界面");
        }

        if (next) {
            params.put("page_turning", "down");
        } else {
            params.put("page_turning", "up");
        }

        return params;
    }

    /**
     * Two-tap confirm. A tap at 10000 ms shows the tip and stores 10000; a tap at 11500 ms (1500 ≤
     * 2000) clears. lastClearClick is not updated on a clear, so a tap at 11900 ms clears again,
     * while one at 12500 ms (2500 > 2000) shows the tip again.
     */
    private void clearAnnotation() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClearClick > CLEAR_CONFIRM_INTERVAL) {
            Analytics.trackEvent("lesson_markclear1");
            ToastUtils.show(this, R.string.annotation_clear_all_tips);
            lastClearClick = now;
        } else {
            Analytics.trackEvent("lesson_markclear2");
            postEvent(new Event(CoursewareMessage.CLEAR_ANNOTATION));
            coursewareController.clearAnnotation();
        }
    }

    /**
     * Does nothing if the bar was never inflated; otherwise hides it, stops annotation in the
     * controller and broadcasts STOP_ANNOTATION.
     */
    private void stopAnnotation() {
        if (annotationBar == null) {
            return;
        }
        annotationBarShown = false;
        annotationBar.setVisibility(View.GONE);
        coursewareController.stopAnnotation();
        postEvent(new Event(CoursewareMessage.STOP_ANNOTATION));
    }

    /**
     * Sends the style both over the EventBus, as an AnnotationPaintMessage, and to the controller.
     */
    private void sendAnnotationStyle(String colorName, int width) {
        AnnotationPaintMessage message = new AnnotationPaintMessage();
        message.setColor(colorName);
        message.setWidth(width);
        EventBus.getInstance().post(new Event(CoursewareMessage.ANNOTATION_STYLE), message);
        coursewareController.setPaintStyle(colorName, width);
    }

    /**
     * Only in teach mode, volume up turns back and volume down turns forward. Repeats are consumed
     * but ignored, so holding a key turns just one page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (inTeachMode) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (event.getRepeatCount() == 0) {
                        prevPage();
                    }
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (event.getRepeatCount() == 0) {
                        nextPage();
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Closes the annotation bar first; only when it is not shown does Back reach the
        // controller.
        if (annotationBarShown) {
            stopAnnotation();
        } else {
            coursewareController.onBackPressed();
        }
    }

    /**
     * Releases the e-class link, the dialog and the bus listeners, then detaches the WebViews
     * before destroying them, and releases the controller last.
     */
    @Override
    protected void onDestroy() {
        if (eClassController != null) {
            eClassController.release();
            coursewareController.setEClassEntranceView(null);
            eClassController = null;
        }
        dismissLoading();
        unregisterMessages();
        webViewContainer.removeAllViews();
        if (previewWebView != null) {
            previewWebView.destroy();
        }
        if (teachWebView != null) {
            teachWebView.destroy();
        }
        coursewareController.release();
        super.onDestroy();
    }

    /**
     * Converts OpenCourseWareParams to ShareCourseWareParams through a JSON round trip, so fields
     * carry over by matching JSON names.
     */
    private void showShareDialog() {
        ShareCourseWareParams params = JsonUtil.fromJson(JsonUtil.toJson(shareParams), ShareCourseWareParams.class);
        new ShareDialog(PreviewCourseActivity.this, params).show();
    }

    /**
     * Repeated calls while already teaching only create the EClassController once totalPages is
     * known. quick jumps straight to percentage 1 instead of animating.
     */
    private void enterTeachMode(boolean quick) {
        if (inTeachMode) {
            // in teach mode
            if (totalPages != 0 && eClassController == null) {
                initEClassController();
            }
            return;
        }
        if (totalPages != 0 && eClassController == null) {
            initEClassController();
        }

        if (teachWebView == null) {
            teachWebView = createWebView();
            teachWebView.setTag("授课");
            coursewareController.bindWebView(teachWebView, this);
        }
        if (teachWebView.getParent() == null) {
            webViewContainer.addView(teachWebView);
            coursewareController.loadTeachCourse(teachWebView, wareVersion);
        } else {
            teachWebView.setVisibility(View.VISIBLE);
            coursewareController.setCurrentWebView(teachWebView);
        }
        // Set before the transition starts, so onKeyDown and buildPageParams treat the screen as
        // teaching from here on.
        inTeachMode = true;

        if (quick) {
            onPercentageChanged(1.0f);
        } else {
            transformHelper.startTransform();
        }

        View decorView = getWindow().getDecorView();
        // Saved before any change so that exitTeachMode can restore the exact previous flags.
        savedSystemUiVisibility = decorView.getSystemUiVisibility();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(layoutParams);
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        // Re-applies the immersive flags whenever the system bars change visibility, keeping the
        // screen full-screen until exitTeachMode removes this listener.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                decorView.setSystemUiVisibility(uiOptions);
            }
        });
    }

    /**
     * While syncing, the NEXT_PAGE event carrying wareId is posted before the local page turn;
     * during annotation the turn is skipped entirely.
     */
    private void nextPage() {
        if (annotationStarted) {
            return;
        }
        if (coursewareController.isSyncing()) {
            postEvent(new Event(CoursewareMessage.NEXT_PAGE), wareId);
        }
        coursewareController.nextPage();
    }

    private void prevPage() {
        if (annotationStarted) {
            return;
        }
        if (coursewareController.isSyncing()) {
            postEvent(new Event(CoursewareMessage.PREV_PAGE), wareId);
        }
        coursewareController.prevPage();
    }

    /**
     * Percentage runs from 0 (preview) to 1 (teach); the tool bar is hidden only at exactly 0.
     */
    @Override
    public void onPercentageChanged(float percentage) {
        if (percentage == 0) {
            toolBar.setVisibility(View.GONE);
        } else {
            toolBar.setVisibility(View.VISIBLE);
        }

        // Background colour is interpolated between the light and dark bar colours by the same
        // percentage.
        final int bgColor = ColorUtil.blend(lightStyle.barColor, darkStyle.barColor, percentage);
        contentContainer.setBackgroundColor(bgColor);
        updateTopBarLayout(percentage);
        updateWebLayout(percentage);
    }

    /**
     * Offset is lerped: with a 60 px status bar, percentage 0.5 gives 60 + (0 - 60) * 0.5 = 30 px
     * of padding, and with a 120 px top bar the height becomes 150. The tool bar shares the same
     * LayoutParams object and fades with the percentage.
     */
    private void updateTopBarLayout(float percentage) {
        final int statusBarHeight = (int) (lightStyle.barOffset + (darkStyle.barOffset - lightStyle.barOffset) * percentage);
        rootView.setPadding(0, statusBarHeight, 0, 0);

        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.height = topBarHeight + statusBarHeight;
        rootView.setLayoutParams(params);
        toolBar.setLayoutParams(params);
        toolBar.setAlpha(percentage);

    }

    private void updateWebLayout(float percentage) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webViewContainer.getLayoutParams();
        webViewContainer.setLayoutParams(params);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_WARE_ID, wareId);
        outState.putString(KEY_WARE_NAME, wareName);
        outState.putInt(KEY_WARE_VERSION, wareVersion);
        // inTeachMode, not teachOnly, is stored under KEY_TEACH_ONLY.
        outState.putBoolean(KEY_TEACH_ONLY, inTeachMode);
        if (shareParams != null) {
            outState.putSerializable(KEY_SHARE_PARAMS, shareParams);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Reverses enterTeachMode. The teach WebView is hidden, not removed, so a later enterTeachMode
     * takes its getParent() != null branch and reuses it.
     */
    private void exitTeachMode(boolean quick) {
        if (!inTeachMode) {
            return;
        }

        inTeachMode = false;

        coursewareController.exitTeaching();

        // Closes any open annotation bar before the teaching UI goes away.
        stopAnnotation();
        if (teachWebView != null) {
            teachWebView.setVisibility(View.INVISIBLE);
            coursewareController.setCurrentWebView(previewWebView);
        }
        if (quick) {
            onPercentageChanged(0.0f);
        } else {
            transformHelper.rollback();
        }

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(layoutParams);

        View decorView = getWindow().getDecorView();
        // The listener is removed before restoring the saved flags, or it would immediately
        // re-apply the immersive flags.
        decorView.setOnSystemUiVisibilityChangeListener(null);
        decorView.setSystemUiVisibility(savedSystemUiVisibility);
        // Broadcasts CLOSE, then releases the e-class link the same way onDestroy does.
        postEvent(new Event(CoursewareEvent.CLOSE));
        if (eClassController != null) {
            eClassController.release();
            coursewareController.setEClassEntranceView(null);
            eClassController = null;
        }
    }

    /**
     * runOnUiThread runs the work on the UI thread, where the timeout, dialog and layout are
     * touched. hw is the content's height-to-width ratio.
     */
    @Override
    public void onDataLoaded(WebView webView, final float hw) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataLoaded = true;
                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                dismissLoading();
                applyAspectRatio(hw);
            }
        });
    }

    /**
     * A ratio of 0 leaves the layout unchanged and avoids dividing by zero. Otherwise the width
     * becomes height / hw: a height of 900 and hw 0.75 give a width of 1200, centred horizontally
     * at the top.
     */
    private void applyAspectRatio(float hw) {
        if (hw != 0) {
            int height = webViewContainer.getHeight();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webViewContainer.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = (int) (height / hw);
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            webViewContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Identifies the WebView by reference. The teach view gets a dark background and any pending
     * state the controller holds; every other WebView counts as the preview.
     */
    @Override
    public void onRendered(final WebView webView) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView == teachWebView) {
                    teachRendered = true;
                    coursewareController.setWebViewBackground(webView, "#333333");

                    if (coursewareController.getPendingState() != null) {
                        coursewareController.restoreState(coursewareController.getPendingState());
                    }
                } else {
                    previewRendered = true;
                    coursewareController.setWebViewBackground(webView, "#E4E4Ef");
                }
            }
        });
    }

    /**
     * Any type other than "start", including a missing one, clears annotationStarted and lets page
     * turning resume.
     */
    @Override
    public void postWriteState(String param) {
        AnnotationStatusParams params = JsonUtil.fromJson(param, AnnotationStatusParams.class);
        if ("start".equals(params.getType())) {
            annotationStarted = true;
        } else {
            annotationStarted = false;
        }
    }

    /**
     * Each page count enters teach mode; when already teaching, that only sets up the
     * EClassController. Pending controller state is restored afterwards.
     */
    @Override
    public void onPagesChanged(int currentPage, int total, boolean quick) {
        totalPages = total;
        pageText.setPage(currentPage, total);
        enterTeachMode(quick);

        if (coursewareController.getPendingState() != null) {
            coursewareController.restoreState(coursewareController.getPendingState());
        }
    }

    @Override
    public void onPageChanged(int page) {
        pageText.setPage(page, totalPages);
    }

    @Override
    public void onExitTeachMode(boolean quick, boolean withAnim) {
        exitTeachMode(quick);
    }

    /**
     * Flags are cleared before reloading, so that reloadIfNotRendered retries until onRendered
     * sets them again.
     */
    @Override
    public void onVersionChanged(int version) {
        previewRendered = false;
        teachRendered = false;
        wareVersion = version;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (previewWebView != null) {
                    coursewareController.loadPreviewCourse(previewWebView, wareVersion);
                }

                if (teachWebView != null) {
                    coursewareController.loadTeachCourse(teachWebView, wareVersion);
                }
            }
        });
    }

    /**
     * Reloads only WebViews that exist and have not reported rendering since the last version
     * change.
     */
    @Override
    public void reloadIfNotRendered() {
        if (!teachRendered && teachWebView != null) {
            coursewareController.loadTeachCourse(teachWebView, wareVersion);
        }
        if (!previewRendered && previewWebView != null) {
            coursewareController.loadPreviewCourse(previewWebView, wareVersion);
        }
    }

    /**
     * The event list must match unregisterMessages, or a listener stays registered after
     * onDestroy.
     */
    private void registerMessages() {
        registerEvents(this,
                CoursewareMessage.COURSE_ERROR,
                CoursewareMessage.SERVER_NOT_READY,
                CoursewareMessage.ANNOTATION_START
        );
    }

    private void unregisterMessages() {
        unregisterEvents(
                CoursewareMessage.COURSE_ERROR,
                CoursewareMessage.SERVER_NOT_READY,
                CoursewareMessage.ANNOTATION_START
        );
    }

    /**
     * COURSE_ERROR expects the message String at args[0] and cancels the timeout; SERVER_NOT_READY
     * shows a toast only when ServerManager has no current server.
     */
    @Override
    public void onEvent(Event event, Object... args) {
        if (event.equals(CoursewareMessage.COURSE_ERROR)) {
            handler.removeMessages(MSG_CONNECT_TIMEOUT);
            dismissLoading();
            String message = (String) args[0];
            ErrorDialog errorDialog = new ErrorDialog(this);
            errorDialog.setMessage(message);
            errorDialog.show();
        } else if (event.equals(CoursewareMessage.SERVER_NOT_READY)) {
            if (ServerManager.getInstance().getCurrentServer() == null) {
                ToastUtils.show(this, R.string.server_not_ready);
            }
        } else if (isEvent(event, CoursewareMessage.ANNOTATION_START)) {
            showAnnotationBar();
        }
    }

    /**
     * The bar is inflated once into top_bar_container, above the tool bar because it is added
     * later. Later calls only show it again, but each call still restarts annotation and resends
     * the current style.
     */
    private void showAnnotationBar() {
        annotationBarShown = true;
        coursewareController.startAnnotation();

        coursewareController.setPaintStyle(colorName, currentThickness);
        // init annotation paint status
        sendAnnotationStyle(colorName, currentThickness);
        if (annotationBar != null) {
            annotationBar.setVisibility(View.VISIBLE);
            return;
        }
        annotationBar = LayoutInflater.from(this).inflate(R.layout.annotation_bar_course, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.top_bar_height));
        annotationCircleView = (AnnotationCircleView) annotationBar.findViewById(R.id.annotation_color);
        annotationBar.setLayoutParams(layoutParams);
        ((FrameLayout)findViewById(R.id.top_bar_container)).addView(annotationBar);
    }

    /**
     * A progress of 100 hides the bar; any other value shows it again.
     */
    @Override
    public void onProgressChanged(int progress) {
        if (progressBar == null) {
            createProgressBar(this);
        }
        progressBar.setProgress(progress);
        if (progress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the close event after finishing.
     */
    @Override
    public void finish() {
        super.finish();
        postEvent(new Event(CoursewareEvent.CLOSE));
    }

    /**
     * The bar is added to contentContainer, with its height from web_view_progress_bar_height.
     */
    private void createProgressBar(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.web_view_progress_bar_height)));
        Drawable drawable = context.getResources().getDrawable(R.drawable.web_view_progress_bar);
        progressBar.setProgressDrawable(drawable);
        contentContainer.addView(progressBar);
    }

    @Override
    public void onLoadStart() {
        // If neither the data nor a COURSE_ERROR arrives within 10 s, the handler dismisses the
        // loading dialog and shows a connection toast.
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 10000);
        showLoading();
    }

    @Override
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * A non-null dialog means one is already showing, so overlapping loads share one dialog.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
        }
    }

    /**
     * The reference is cleared only after a real dismiss, so showLoading can create a new dialog
     * next time.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Built on first use and only re-shown afterwards. Items hold colour resource ids from
     * R.array.annotation_colors, whose position i also picks colorNames[i], so both arrays must
     * keep the same order and length.
     */
    private void showColorPopup(View anchor) {
        if (colorPopup != null) {
            colorPopup.show();
            return;
        }
        final List<AnnotationItem> colorItems = new ArrayList<>();
        int size = getResources().getDimensionPixelSize(R.dimen.annotation_colors_popup_circle_radius);
        TypedArray ar = getResources().obtainTypedArray(R.array.annotation_colors);
        for (int i = 0; i < ar.length(); ++i) {
            AnnotationItem item = new AnnotationItem();
            item.color = ar.getResourceId(i, 0);
            item.size = size;
            colorItems.add(item);
        }
        ar.recycle();
        colorItems.get(0).selected = true;

        colorPopup = new AnnotationPopup(this);
        // Offsets are negated dimension values, shifting the popup left and up from the anchor.
        configurePopup(colorPopup,
                getResources().getDimensionPixelSize(R.dimen.annotation_colors_popup_width),
                getResources().getDimensionPixelSize(R.dimen.annotation_colors_popup_height),
                -getResources().getDimensionPixelOffset(R.dimen.annotation_colors_popup_horizontal_offset),
                -getResources().getDimensionPixelOffset(R.dimen.annotation_colors_popup_vertical_offset)
        );

        final AnnotationColorAdapter adapter = new AnnotationColorAdapter(PreviewCourseActivity.this, colorItems);
        colorPopup.setAdapter(adapter);
        colorPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<AnnotationItem> items = adapter.getItems();
                for (int i = 0; i < items.size(); i++) {
                    if (i != position) {// reset all not selected
                        items.get(i).selected = false;
                    } else {
                        items.get(i).selected = true;
                        // only update when a different color is selected
                        if (colorRes != colorItems.get(i).color) {
                            Analytics.trackEvent("lesson_markcolor");
                            annotationCircleView.setCircleColor(items.get(i).color);
                            colorRes = colorItems.get(i).color;
                            colorName = colorNames[i];
                            sendAnnotationStyle(colorName, currentThickness);
                        }
                    }
                }

                adapter.notifyDataSetChanged();
                colorPopup.dismiss();
            }
        });
        colorPopup.showAt(anchor);
        colorPopup.show();
    }

    /**
     * Preview circles are drawn in the current colorRes; on reopening, setSelectedColor recolours
     * them after a colour change. Item position j picks thicknessValues[j].
     */
    private void showThicknessPopup(View anchor) {
        if (thicknessPopup != null) {
            thicknessAdapter.setSelectedColor(colorRes);
            thicknessPopup.show();
            return;
        }
        final List<AnnotationItem> adapterItems = new ArrayList<>();
        final TypedArray ar = getResources().obtainTypedArray(R.array.annotation_thickness);
        for (int i = 0; i < ar.length(); ++i) {
            AnnotationItem item = new AnnotationItem();
            item.color = colorRes;
            // Each entry of R.array.annotation_thickness is a dimension resource whose pixel size
            // sets the preview circle.
            item.size = getResources().getDimensionPixelSize(ar.getResourceId(i, -1));
            adapterItems.add(item);
        }
        ar.recycle();
        adapterItems.get(0).selected = true;

        thicknessPopup = new AnnotationPopup(this);
        configurePopup(thicknessPopup,
                getResources().getDimensionPixelSize(R.dimen.annotation_colors_popup_width),
                getResources().getDimensionPixelSize(R.dimen.annotation_thickness_popup_height),
                -getResources().getDimensionPixelOffset(R.dimen.annotation_thickness_popup_horizontal_offset),
                -getResources().getDimensionPixelOffset(R.dimen.annotation_colors_popup_vertical_offset)
        );

        thicknessAdapter = new AnnotationColorAdapter(PreviewCourseActivity.this, adapterItems);
        thicknessPopup.setAdapter(thicknessAdapter);

        thicknessPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                List<AnnotationItem> items = thicknessAdapter.getItems();
                for (int j = 0; j < items.size(); j++) {
                    if (j != i) {
                        items.get(j).selected = false; // reset
                    } else {
                        items.get(j).selected = true;
                        // An unchanged thickness still updates the selection marks but sends no
                        // new style.
                        if (currentThickness != thicknessValues[j]) {
                            Analytics.trackEvent("lesson_markthickness");
                            currentThickness = thicknessValues[j];
                            sendAnnotationStyle(colorName, currentThickness);
                        }
                    }
                }
                thicknessAdapter.notifyDataSetChanged();
                thicknessPopup.dismiss();
            }
        });

        thicknessPopup.showAt(anchor);
        thicknessPopup.show();
    }

    /**
     * On phones running Android M or later, the status bar height is added to the horizontal
     * offset; tablets and older versions add 0. Items are laid out in 3 columns.
     */
    private void configurePopup(AnnotationPopup popup, int width, int height, int horizontalOffset, int verticalOffset) {
        int statusBarHeight = 0;
        if (!AppUtil.isTablet() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            statusBarHeight = AppUtil.getStatusBarHeight(this);
        }

        popup.setHeight(height);
        popup.setWidth(width);
        popup.setItemSize(getResources().getDimensionPixelSize(R.dimen.annotation_colors_popup_item_size));
        popup.setColumns(3);
        popup.setBackground(getDrawable(R.drawable.bg_annotation_popup));
        int padding = getResources().getDimensionPixelSize(R.dimen.annotation_colors_popup_spacing);
        popup.setPadding(0, padding, 0, 0);
        popup.setCornerRadius(getResources().getDimensionPixelOffset(
                R.dimen.annotation_colors_popup_animal_horizontal_offset));
        popup.setSpacing(padding);

        popup.setXOffset(horizontalOffset + statusBarHeight);
        popup.setYOffset(verticalOffset);
    }

    /**
     * Colour and vertical offset for one end of the preview-to-teach transition.
     */
    private class BarStyle {
        private int barColor;

        private int barOffset;
    }
}
