/*
 * Hosts a courseware list web page inside a pull-to-refresh view and wires it to the app in both
 * directions. The page calls the bridge interface; each call's JSON is parsed into a params object
 * and turned into a dialog, an activity start, a refresh result or a loading indicator, mostly on
 * the UI thread. Pull to refresh goes the other way, through the evaluator into the page. The
 * nested PcSyncStatus binds ConnectService, loads a courseware list and redraws a status row
 * whenever either reports a change. The web view and the status row are released in onDestroyView,
 * the loading helper in onDestroy.
 */
package com.renvivex.en.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.fragment.ClvBaseFragment;
import com.renvivex.en.R;
import com.renvivex.en.activity.CourseDetailActivity;
import com.renvivex.en.activity.courseware.PCStatusActivity;
import com.renvivex.en.activity.courseware.PreviewCourseActivity;
import com.renvivex.en.config.AppConfig;
import com.renvivex.en.dialog.ShareDialog;
import com.renvivex.en.event.CoursewareEvent;
import com.renvivex.en.helper.CourseWareHelper;
import com.renvivex.en.helper.DataLoadHelper;
import com.renvivex.en.js.CourseListJsEvaluater;
import com.renvivex.en.js.CourseListJsInterface;
import com.renvivex.en.listener.CourseWareListener;
import com.renvivex.en.model.command.CourseWareListMessage.CourseWareData;
import com.renvivex.en.model.courseware.StartCourseWareInfo;
import com.renvivex.en.model.js.CoursewareParams;
import com.renvivex.en.model.js.GroupLoadedParams;
import com.renvivex.en.model.js.LevelChangeParams;
import com.renvivex.en.model.js.OpenCourseWareParams;
import com.renvivex.en.model.js.RefreshedParams;
import com.renvivex.en.model.js.ShareCourseWareParams;
import com.renvivex.en.util.AppUtil;
import com.renvivex.en.service.ConnectService;
import com.renvivex.en.util.JsonUtil;
import com.renvivex.en.view.courseware.PCSyncStatusItemView;
import com.renvivex.en.webview.BaseWebView;
import com.renvivex.en.webview.PullToRefreshWebView;
import com.renvivex.log.loglib.Logger;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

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
    /**
     * Calls into the page; built over webView in onCreateView and handed to the bridge object
     * through init, so both directions share one instance.
     */
    private CourseListJsEvaluater evaluater;
    /**
     * Created lazily on the first loading-started message, so it stays null if the page never
     * reports loading; onDestroy releases it only when it exists.
     */
    private DataLoadHelper helper;
    /**
     * Owns the service binding and the list helper; a new one is made with each view and released
     * in onDestroyView, so each bind is paired with one unbind.
     */
    private PcSyncStatus pcSyncStatus;

    public CoursewareFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_courseware, container, false);
        refreshWebView = (PullToRefreshWebView) view.findViewById(R.id.courseware_ptr_webview);
        // This fragment receives the pull gesture, and onRefresh passes it on to the page.
        refreshWebView.setRefreshListener(this);
        webView = refreshWebView.getBaseWebView();
        webView.setHorizontalScrollBarEnabled(false);
        // The bridge object calls back into this fragment through ICourseListInterface and reaches
        // the page through the evaluator given to init.
        CourseListJsInterface jsInterface = new CourseListJsInterface();
        jsInterface.setICourseListInterface(this);
        evaluater = new CourseListJsEvaluater(webView);
        jsInterface.init(getActivity(), evaluater);
        // Registered before loadUrl so the page can reach "enApp" from its first load.
        webView.addJavascriptInterface(jsInterface, "enApp");
        webView.loadUrl(AppConfig.UrlConfig.getCoursewareListUrl().toString());
        // Constructing PcSyncStatus starts the list load and binds ConnectService at once; the row
        // fills in as those report back.
        pcSyncStatus = new PcSyncStatus((PCSyncStatusItemView) view.findViewById(R.id.pc_sync_status_view));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The PC status screen answers OK when the PC was logged out.
        if (requestCode == PCStatusActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only the row is hidden here; the next callback that runs update() sets its
            // visibility again from the service state.
            pcSyncStatus.statusView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The page does the reload and answers through onRefreshed, which ends the pull animation.
        evaluater.beginRefresh();
    }

    // JavaScript bridge calls arrive off the UI thread, so view work is posted to it.

    @Override
    public void shareCourseware(String data) {
        // The JSON is parsed on the calling thread; only the dialog is built on the UI thread.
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
        // The last argument is false here and true when the status row starts the courseware the
        // PC is showing.
        PreviewCourseActivity.start(getActivity(), params, false);
    }

    @Override
    public void openCoursewareGroup(String data) {
        Logger.f(TAG, "openCoursewareGroup: " + data);
        // Only the name is taken from the group's JSON; the address comes from the web view.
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
                    // The finish duration is set before completeRefresh so that the call uses it.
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
            // If put fails, the object is returned without the key, as "{}".
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void groupLoaded(GroupLoadedParams params) {
    }

    @Override
    public void postMessage(final int id) {
        // The id is treated as a loading state by handleLoadingState, where values other than 4
        // and 5 do nothing.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleLoadingState(id);
            }
        });
    }

    // 4: loading started, 5: loading finished
    private void handleLoadingState(int state) {
        // Example: 4 then 5 shows and then hides one shared indicator; a 5 before any 4 does
        // nothing, since helper is still null.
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
                // Ends the refresh view's load state once the page reports that its data has
                // arrived.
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
        // Returns null to the page for the move list.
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
        // The web view is destroyed first, then the binding and listeners are released, before the
        // base class tears the view down.
        webView.destroy();
        pcSyncStatus.release();
        super.onDestroyView();
    }

    /**
     * The PC sync status row: shown while the PC is connected, with what the PC has open. Start
     * teaches the courseware the PC is showing; select opens the PC status screen.
     */
    private class PcSyncStatus implements ServiceConnection, ConnectService.ConnectionListener, CourseWareListener {

        /**
         * Package-visible to the outer fragment, so that onActivityResult can hide the row
         * directly.
         */
        private final PCSyncStatusItemView statusView;
        private final CourseWareHelper courseWareHelper;
        /**
         * Set while bound; it is null before onServiceConnected and after onServiceDisconnected,
         * and update() hides the row whenever it is null.
         */
        private ConnectService service;
        /**
         * The listed courseware whose id matches the one the service reports as started. The start
         * click reads it, and update() offers STATE_START only when it is non-null.
         */
        private CourseWareData current;

        PcSyncStatus(PCSyncStatusItemView statusView) {
            this.statusView = statusView;
            // Each listener is registered for one row state: start previews the matched
            // courseware, and select opens the PC status screen for a result.
            statusView.setOnStateClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreviewCourseActivity.start(getActivity(), current.getId(), current.getName(), current.getVersion(), true);
                }
            }, PCSyncStatusItemView.STATE_START);
            statusView.setOnStateClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(getActivity(), PCStatusActivity.class), PCStatusActivity.REQUEST_CODE);
                }
            }, PCSyncStatusItemView.STATE_SELECT);
            courseWareHelper = new CourseWareHelper(getActivity());
            courseWareHelper.setListener(this);
            // The list load and the service binding finish in no fixed order; update() reads both
            // each time and copes with a missing service.
            courseWareHelper.load();
            // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives in
            // onServiceConnected.
            getActivity().bindService(new Intent(getActivity(), ConnectService.class), this, Context.BIND_AUTO_CREATE);
        }

        void release() {
            if (service != null) {
                // The listener is removed before unbinding, so the service stops calling update()
                // on this row.
                service.removeConnectionListener(this);
            }
            getActivity().unbindService(this);
            courseWareHelper.release();
        }

        private void update() {
            // Having no service and state 0 both hide the row, and nothing else is computed.
            if (service == null || service.getState() == 0) {
                statusView.setVisibility(View.GONE);
                return;
            }
            statusView.setVisibility(View.VISIBLE);
            List<CourseWareData> list = courseWareHelper.getCourseWares();
            // Reset on every pass, so a match from an earlier state never carries over.
            current = null;
            StartCourseWareInfo started = service.getStartCourseWareInfo();
            for (CourseWareData data : list) {
                // A match needs state 3, a started courseware and equal ids; if several entries
                // share that id, the last one in the list wins.
                if (service.getState() == 3 && started != null && data.getId().equals(started.getId())) {
                    current = data;
                }
            }
            // There are three outcomes, in priority order: a match gives STATE_START, a non-empty
            // list gives STATE_SELECT with its count, and an empty list gives a hint with
            // STATE_HIDDEN.
            if (current != null) {
                String content = getString(R.string.pc_sync_status_teaching, current.getName());
                // Example: if the text were "Teaching Algebra" and the name "Algebra", start is 9
                // and the highlighted span ends at 16; lastIndexOf takes the name's last
                // occurrence.
                int start = content.lastIndexOf(current.getName());
                statusView.updateStatus(content, start, start + current.getName().length(), PCSyncStatusItemView.STATE_START);
            } else if (!list.isEmpty()) {
                String content = getString(R.string.pc_course_ware_opened_count, list.size());
                // The range 0 to 0 highlights nothing.
                statusView.updateStatus(content, 0, 0, PCSyncStatusItemView.STATE_SELECT);
            } else {
                statusView.updateStatus(getString(R.string.pc_has_login_hint), 0, 0, PCSyncStatusItemView.STATE_HIDDEN);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast requires the bound service to return a ConnectService.ConnectBinder.
            service = ((ConnectService.ConnectBinder) binder).getService();
            service.addConnectionListener(this);
            update();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is cleared; the next update() then hides the row.
            service = null;
        }

        /**
         * Every callback from the service or the list helper recomputes the whole row rather than
         * patching part of it.
         */
        @Override
        public void onStateEntered(int state) {
            update();
        }

        @Override
        public void onStateExited(int state) {
            update();
        }

        @Override
        public void onConnected() {
            update();
        }

        @Override
        public void onDisconnected() {
            update();
        }

        @Override
        public void onListRefreshed(List<CourseWareData> list) {
            update();
        }

        @Override
        public void onListDataChange(CourseWareData data, int pos) {
            update();
        }
    }

    @Override
    public void onDestroy() {
        if (helper != null) {
            // It exists only if a loading-started message arrived while the view was alive.
            helper.release();
        }
        super.onDestroy();
    }
}
