package com.renvivex.en.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.webkit.WebView;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.en.config.AppConfig;
import com.renvivex.en.event.CoursewareMessage;
import com.renvivex.en.helper.CourseWarePusher;
import com.renvivex.en.js.CourseWareJsEvaluater;
import com.renvivex.en.js.CourseWareJsInterface;
import com.renvivex.en.listener.PageListener;
import com.renvivex.en.listener.StateListener;
import com.renvivex.en.listener.SyncPcStatusListener;
import com.renvivex.en.model.command.CourseWareListMessage;
import com.renvivex.en.model.command.eclass.CourseWareRequest;
import com.renvivex.en.model.courseware.StartCourseWareInfo;
import com.renvivex.en.service.ConnectService;
import com.renvivex.en.view.eclass.EClassEntranceView;
import com.renvivex.en.webview.BaseWebView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plays one courseware in the cloud's player pages (a preview page and a teach page) and, while
 * teaching, follows the PC that has the same courseware open. The PC's state comes from
 * ConnectService; page turns and annotation commands for the PC are posted by the screen.
 */
public class CoursewareController implements SyncPcStatusListener, ConnectService.ConnectionListener {

    /** ConnectService state from which the MIS connection is up. */
    private static final int STATE_CONNECTED = 2;
    /** ConnectService state in which the PC has started a courseware. */
    private static final int STATE_STARTED = 3;

    private final Activity activity;
    private final String wareId;
    private final boolean teachOnly;
    private String wareName;
    private int version;

    private StateListener stateListener;
    private PageListener pageListener;

    private final Map<WebView, CourseWareJsEvaluater> evaluaters = new HashMap<>();
    private final Set<WebView> renderedViews = new HashSet<>();
    private BaseWebView currentWebView;

    private EClassEntranceView entranceView;
    private EClassController eClassController;

    private ConnectService connectService;
    private boolean serviceBound;
    private boolean initialized;
    private boolean teaching;
    private boolean syncing;
    private int totalPages;
    /** Slide the teach page has to show once it has rendered; null when there is none. */
    private String pendingSlideId;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            connectService = ((ConnectService.ConnectBinder) service).getService();
            connectService.addSyncPcStatusListener(CoursewareController.this);
            connectService.addConnectionListener(CoursewareController.this);
            if (teaching && !syncing) {
                requestSync();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            connectService = null;
            syncing = false;
        }
    };

    public CoursewareController(Activity activity, String wareId, boolean teachOnly) {
        this.activity = activity;
        this.wareId = wareId;
        this.teachOnly = teachOnly;
    }

    /**
     * The screen receives both the load state and the page position.
     */
    public <T extends StateListener & PageListener> void setListener(T listener) {
        stateListener = listener;
        pageListener = listener;
    }

    /**
     * Binds ConnectService, whose state tells whether a PC can follow the teaching.
     */
    public void init() {
        initialized = true;
        serviceBound = activity.bindService(new Intent(activity, ConnectService.class), connection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Puts the player bridge "enApp" into the web view; the page's load reports go to listener.
     */
    public void bindWebView(final BaseWebView webView, final CourseWareJsInterface.IOnLoadedListener listener) {
        CourseWareJsEvaluater evaluater = new CourseWareJsEvaluater(webView);
        CourseWareJsInterface jsInterface = new CourseWareJsInterface(webView);
        jsInterface.init(activity, evaluater);
        jsInterface.setOnLoadedListener(new CourseWareJsInterface.IOnLoadedListener() {
            @Override
            public void onDataLoaded(WebView view, float ratio) {
                listener.onDataLoaded(view, ratio);
            }

            @Override
            public void onRendered(final WebView view) {
                // The bridge calls from the page's thread; the rendered set is kept on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        renderedViews.add(view);
                    }
                });
                listener.onRendered(view);
            }

            @Override
            public void postWriteState(String data) {
                listener.postWriteState(data);
            }
        });
        evaluaters.put(webView, evaluater);
        webView.addJavascriptInterface(jsInterface, "enApp");
    }

    /**
     * The preview page becomes the current one unless teaching is on.
     */
    public void loadPreviewCourse(BaseWebView webView, int version) {
        if (!teaching) {
            currentWebView = webView;
        }
        load(webView, "preview", version);
    }

    public void loadTeachCourse(BaseWebView webView, int version) {
        currentWebView = webView;
        load(webView, "teach", version);
    }

    private void load(BaseWebView webView, String mode, int version) {
        this.version = version;
        renderedViews.remove(webView);
        webView.loadUrl(AppConfig.getCloudBaseUrl() + "h5/courseware/" + mode
                + "?id=" + Uri.encode(wareId) + "&version=" + version);
    }

    /**
     * The web view that page turns and annotation act on; null when there is none.
     */
    public void setCurrentWebView(BaseWebView webView) {
        currentWebView = webView;
    }

    public void setWebViewBackground(WebView webView, String color) {
        CourseWareJsEvaluater evaluater = evaluaters.get(webView);
        if (evaluater != null) {
            evaluater.modifyStyle(color);
        }
    }

    /**
     * Asks the connected PC to open this courseware and enters teach mode when it has; without a
     * PC the courseware is taught on the phone alone, with no page count.
     */
    public void startTeaching(String wareName, int version) {
        this.wareName = wareName;
        this.version = version;
        teaching = true;
        requestSync();
    }

    private void requestSync() {
        if (connectService == null && serviceBound) {
            // Continued in onServiceConnected.
            return;
        }
        if (connectService == null || connectService.getState() < STATE_CONNECTED) {
            EventBus.getInstance().post(new Event(CoursewareMessage.SERVER_NOT_READY));
            pageListener.onPagesChanged(0, 0, false);
            return;
        }
        StartCourseWareInfo info = connectService.getStartCourseWareInfo();
        if (connectService.getState() == STATE_STARTED && info != null && wareId.equals(info.getId())) {
            onCoursewareStarted(connectService.getCourseWareType(), info);
        } else {
            EventBus.getInstance().post(new Event(CoursewareMessage.START_COURSEWARE), courseWareRequest());
        }
    }

    /**
     * Asks the PC to open this courseware at this version.
     */
    private CourseWareRequest courseWareRequest() {
        CourseWareRequest request = new CourseWareRequest();
        request.setCoursewareId(wareId);
        request.setCoursewareVersion(String.valueOf(version));
        return request;
    }

    public void exitTeaching() {
        teaching = false;
        syncing = false;
        pendingSlideId = null;
    }

    /**
     * The quit button of the teach bar: a screen opened only to teach closes, others go back to
     * the preview.
     */
    public void quitCourse() {
        if (teachOnly) {
            activity.finish();
        } else {
            stateListener.onExitTeachMode(false, true);
        }
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void nextPage() {
        CourseWareJsEvaluater evaluater = currentEvaluater();
        if (evaluater != null) {
            evaluater.nextSlice();
        }
    }

    public void prevPage() {
        CourseWareJsEvaluater evaluater = currentEvaluater();
        if (evaluater != null) {
            evaluater.prevSlice();
        }
    }

    /**
     * Number of coursewares open on the PC.
     */
    public int getCoursewareCount() {
        return getCourseWareList().size();
    }

    List<CourseWareListMessage.CourseWareData> getCourseWareList() {
        return connectService != null ? connectService.getCourseWareList()
                : new LinkedList<CourseWareListMessage.CourseWareData>();
    }

    String getWareId() {
        return wareId;
    }

    int getVersion() {
        return version;
    }

    int getTotalPages() {
        return totalPages;
    }

    /**
     * The entrance is shown while an EClassController serves it and the PC has classroom control
     * on; null hides the previous one.
     */
    public void setEClassEntranceView(EClassEntranceView view) {
        if (view == null && entranceView != null) {
            entranceView.resetEntrance();
            entranceView.setVisibility(View.GONE);
        }
        entranceView = view;
        if (view != null) {
            view.setVisibility(connectService != null && connectService.isControlEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The classroom controller of the current teaching; release() releases it too.
     */
    public void setEClassController(EClassController controller) {
        eClassController = controller;
    }

    public void startAnnotation() {
        CourseWareJsEvaluater evaluater = currentEvaluater();
        if (evaluater != null) {
            evaluater.enterWriteState();
        }
    }

    public void stopAnnotation() {
        CourseWareJsEvaluater evaluater = currentEvaluater();
        if (evaluater != null) {
            evaluater.exitWriteState();
        }
    }

    public void clearAnnotation() {
        CourseWareJsEvaluater evaluater = currentEvaluater();
        if (evaluater != null) {
            evaluater.clearBoardAll();
        }
    }

    public void setPaintStyle(String color, int width) {
        CourseWareJsEvaluater evaluater = currentEvaluater();
        if (evaluater != null) {
            evaluater.setWriteAttrs(color, width);
        }
    }

    /**
     * The PC's slide that the teach page has not shown yet, or null.
     */
    public String getPendingState() {
        return pendingSlideId;
    }

    /**
     * Jumps the current page to the slide. Until that page has rendered the slide stays pending,
     * and the screen restores it again from onRendered.
     */
    public void restoreState(String slideId) {
        pendingSlideId = slideId;
        if (currentWebView != null && renderedViews.contains(currentWebView)) {
            currentEvaluater().jumpSlice(slideId);
            pendingSlideId = null;
        }
    }

    /**
     * On return to the screen, pages that did not render are loaded again.
     */
    public void onStart() {
        if (initialized) {
            stateListener.reloadIfNotRendered();
        }
    }

    public void onBackPressed() {
        if (teaching) {
            quitCourse();
        } else if (currentWebView != null && currentWebView.canGoBack()) {
            currentWebView.goBack();
        } else {
            activity.finish();
        }
    }

    public void release() {
        if (connectService != null) {
            connectService.removeSyncPcStatusListener(this);
            connectService.removeConnectionListener(this);
            connectService = null;
        }
        if (serviceBound) {
            activity.unbindService(connection);
            serviceBound = false;
        }
        if (eClassController != null) {
            eClassController.release();
            eClassController = null;
        }
        evaluaters.clear();
        renderedViews.clear();
        currentWebView = null;
        entranceView = null;
    }

    private CourseWareJsEvaluater currentEvaluater() {
        return currentWebView == null ? null : evaluaters.get(currentWebView);
    }

    @Override
    public void onCoursewareStarted(int type, StartCourseWareInfo info) {
        if (!teaching || !wareId.equals(info.getId())) {
            return;
        }
        syncing = true;
        totalPages = info.getSlidetotal();
        if (info.getVersion() != 0 && info.getVersion() != version) {
            // The PC has another version open; both pages load it.
            version = info.getVersion();
            stateListener.onVersionChanged(version);
        }
        pendingSlideId = info.getSlideid();
        // The PC counts slides from 0, the page bar from 1.
        pageListener.onPagesChanged(info.getSlideindex() + 1, totalPages, false);
    }

    @Override
    public void onSlideIndexChanged(String coursewareId, int index, String slideId) {
        if (syncing && wareId.equals(coursewareId)) {
            restoreState(slideId);
            pageListener.onPageChanged(index + 1);
        }
    }

    @Override
    public void onSlideClosed(String coursewareId) {
        if (wareId.equals(coursewareId)) {
            syncing = false;
        }
    }

    @Override
    public void onCoursewareClosed(String coursewareId) {
        if (syncing && wareId.equals(coursewareId)) {
            syncing = false;
            quitCourse();
        }
    }

    @Override
    public void onCoursewareListLoaded(List<CourseWareListMessage.CourseWareData> list) {
    }

    @Override
    public void onCoursewareListRefreshed(List<CourseWareListMessage.CourseWareData> list) {
    }

    @Override
    public void onCoursewareItemChanged(CourseWareListMessage.CourseWareData data, int index) {
    }

    @Override
    public void onSlideLoaded(String coursewareId) {
    }

    @Override
    public void onSlideUpdated(String coursewareId, String data) {
    }

    /**
     * State 1 is classroom control, which the PC has turned on: the class entrance shows.
     */
    @Override
    public void onStateEntered(int state) {
        if (state == 1 && entranceView != null) {
            entranceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * State 0 is the courseware sync, which the PC has paused; state 1 is classroom control, whose
     * entrance and open panel go, the lock shown off as the control service resets it.
     */
    @Override
    public void onStateExited(int state) {
        if (state == 0) {
            syncing = false;
        } else if (state == 1 && entranceView != null) {
            CourseWarePusher.getInstance().dismiss();
            entranceView.resetEntrance();
            entranceView.onLockChanged(false);
            entranceView.setVisibility(View.GONE);
        }
    }

    /**
     * After a reconnect, teaching that had no PC asks again.
     */
    @Override
    public void onConnected() {
        if (teaching && !syncing) {
            EventBus.getInstance().post(new Event(CoursewareMessage.START_COURSEWARE), courseWareRequest());
        }
    }

    @Override
    public void onDisconnected() {
        syncing = false;
    }
}
