/*
 * Shows a courseware list web page inside a pull-to-refresh web view and bridges it to native UI
 * through a CourseListJsInterface registered as "enApp". The page calls the ICourseListInterface
 * methods here to report refresh results, selections, group navigation and item menus. Native code
 * answers through CourseListJsEvaluater, mostly with numbered notices built in sendNotice. Bridge
 * callbacks do their view work inside runOnUiThread. A stack of titles follows the web view's
 * history so the header tracks group navigation, and a multiple-selection mode swaps the header
 * controls and tells the page to enter or leave that mode. Account and courseware events update
 * the network flag and force a list reload after moves.
 */
package com.renvivex.en.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.R;
import com.renvivex.en.adapter.IconTextAdapter;
import com.renvivex.en.activity.courseware.PreviewCourseActivity;
import com.renvivex.en.dialog.CommonDialog;
import com.renvivex.en.dialog.ListDialog;
import com.renvivex.en.dialog.RenameDialog;
import com.renvivex.en.dialog.ShareDialog;
import com.renvivex.en.event.AccountEvents;
import com.renvivex.en.event.CoursewareEvent;
import com.renvivex.en.helper.DataLoadHelper;
import com.renvivex.en.js.CourseListJsEvaluater;
import com.renvivex.en.js.CourseListJsInterface;
import com.renvivex.en.util.AppUtil;
import com.renvivex.en.util.JsonUtil;
import com.renvivex.en.model.js.CoursewareListSelectParams;
import com.renvivex.en.model.js.CoursewareMoveStatusParams;
import com.renvivex.en.model.js.CoursewareParams;
import com.renvivex.en.model.js.GroupLoadedParams;
import com.renvivex.en.model.js.NoticeWebParams;
import com.renvivex.en.model.js.OpenCourseWareParams;
import com.renvivex.en.model.js.RefreshedParams;
import com.renvivex.en.model.js.ShareCourseWareParams;
import com.renvivex.en.webview.BaseWebView;
import com.renvivex.en.webview.PullToRefreshWebView;
import com.renvivex.log.loglib.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailActivity extends BaseActivity2 implements
        View.OnClickListener, OnRefreshListener, EventListener, CourseListJsInterface.ICourseListInterface {

    /**
     * Title stack: the launch title first, then one name for each group opened through
     * openCoursewareGroup. navigateBack pops it in step with the web view history.
     */
    private List<String> titles;
    private CourseListJsEvaluater evaluater;
    private BaseWebView webView;
    /**
     * Reported to the page by checkNetwork and updated from NETWORK_CHANGED events.
     */
    private boolean networkAvailable;
    private PullToRefreshWebView refreshWebView;
    private DataLoadHelper helper;
    private ImageView multipleButton;
    private TextView exitMultipleButton;
    private TextView chosenView;
    private TextView selectAllButton;
    private ImageView backButton;
    private TextView titleView;
    /**
     * Set only by onRefresh, so only that refresh path vibrates when onRefreshed arrives.
     */
    private boolean refreshRequested;
    private String url;
    private String title;
    /**
     * Set when a group was created on the move screen. The next exitMultipleMode consumes it and
     * forces the refresh flag to true.
     */
    private boolean forceRefresh;
    private static final String urlKey = "url";
    private static final String titleKey = "title";
    /**
     * These values are stored as the tag of selectAllButton. The tag names the action the next tap
     * performs, and the label is set to match it.
     */
    private static final int typeSelectAll = 1;
    private static final int typeSelectCancel = 2;
    // ids of the notices sent to the web page
    private static final int ENTER_MULTIPLE = 101;
    private static final int SELECT_ALL = 102;
    private static final int SELECT_CANCEL = 103;
    private static final int EXIT_MULTIPLE = 104;
    private ListDialog operatingDialog;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(urlKey, url);
        intent.putExtra(titleKey, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These three events must match the list unregistered in onDestroy.
        registerEvents(this, AccountEvents.NETWORK_CHANGED, CoursewareEvent.MOVE_SUCCESS,
                CoursewareEvent.MOVE_GROUP_CREATED);
        // Seeds the flag once; later changes arrive only through onEvent.
        setNetworkAvailable(AppUtil.isNetworkAvailable(this));
        // Runs before the views are built because titleView.setText(title) below reads the title
        // that initData fills.
        initData();
        setContentView(R.layout.activity_course_detail);
        multipleButton = (ImageView) findViewById(R.id.multiple_selection);
        multipleButton.setOnClickListener(this);
        // Stays disabled until the page reports a refresh result or a non-empty group.
        multipleButton.setEnabled(false);
        exitMultipleButton = (TextView) findViewById(R.id.exit_multiple_selection);
        exitMultipleButton.setOnClickListener(this);
        chosenView = (TextView) findViewById(R.id.chosen);
        selectAllButton = (TextView) findViewById(R.id.select_all);
        selectAllButton.setOnClickListener(this);
        // Starts out offering "select all", which matches the label that changeSelectAllStatus
        // gives typeSelectAll.
        selectAllButton.setTag(typeSelectAll);
        backButton = (ImageView) findViewById(R.id.back_imageView);
        backButton.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.title_textView);
        titleView.setText(title);
        refreshWebView = (PullToRefreshWebView) findViewById(R.id.ptr_webview);
        refreshWebView.setRefreshListener(this);
        webView = refreshWebView.getBaseWebView();
        CourseListJsInterface jsInterface = new CourseListJsInterface();
        jsInterface.setICourseListInterface(this);
        evaluater = new CourseListJsEvaluater(webView);
        webView.setHorizontalScrollBarEnabled(false);
        jsInterface.init(this, evaluater);
        // Registered before loadUrl so the page finds the enApp object when its scripts run.
        webView.addJavascriptInterface(jsInterface, "enApp");
        webView.loadUrl(url);
    }

    private void initData() {
        Intent intent = getIntent();
        url = intent.getStringExtra(urlKey);
        title = intent.getStringExtra(titleKey);
        titles = new ArrayList<>();
        titles.add(title);
    }

    @Override
    public void shareCourseware(String strJson) {
        ShareCourseWareParams params = JsonUtil.fromJson(strJson, ShareCourseWareParams.class);
        ShareDialog dialog = new ShareDialog(this, params);
        dialog.show();
    }

    @Override
    public void openCourseware(String strJson) {
        OpenCourseWareParams coursewareInfo = JsonUtil.fromJson(strJson, OpenCourseWareParams.class);
        PreviewCourseActivity.start(this, coursewareInfo, false);
    }

    @Override
    public void openCoursewareGroup(String strJson) {
        Logger.f(TAG, "openCoursewareGroup: " + strJson);
        CoursewareParams coursewareData = JsonUtil.fromJson(strJson, CoursewareParams.class);
        String name = coursewareData.getName();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pushes the opened group's name so navigateBack can restore the parent title
                // later.
                titles.add(name);
                titleView.setText(name);
            }
        });
    }

    @Override
    public void moveList(String strJson) {
        CoursewareMoveActivity.start(this, strJson, CoursewareMoveActivity.typeMove);
    }

    @Override
    public void onRefreshed(String jsonStr) {
        Logger.f(TAG, "onRefreshed: " + jsonStr);
        RefreshedParams refreshParams = JsonUtil.fromJson(jsonStr, RefreshedParams.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                multipleButton.setEnabled(true);
                if (refreshRequested) {
                    // A 15 ms buzz for a refresh started by onRefresh; clearing the flag keeps
                    // onResume refreshes silent.
                    AppUtil.vibrate(CourseDetailActivity.this, 15L);
                    refreshRequested = false;
                }
                // Code 0 counts as success, and the refresh header closes after 500 ms. Any other
                // code marks the refresh as failed and keeps the header up for 3000 ms.
                if (refreshParams.getCode() == 0) {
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
        // Answers the page with JSON such as {"error_code":0} when online or {"error_code":1} when
        // offline.
        int errorCode = networkAvailable ? 0 : 1;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error_code", errorCode);
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
        return jsonObject.toString();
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
    public void groupLoaded(final GroupLoadedParams params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty group leaves nothing to select, so multiple selection is offered only
                // when the group has items.
                if (params.isEmpty()) {
                    multipleButton.setEnabled(false);
                } else {
                    multipleButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public String getMoveList() {
        // This screen supplies no move list; CoursewareMoveActivity returns its own.
        return null;
    }

    @Override
    public void onLevelChange(String paramsStr) {}

    @Override
    public void onMoreClick(final String paramsStr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The raw JSON is kept alongside the parsed params because the move option
                // forwards it unchanged to openMoveList.
                showOperatingDialog(paramsStr, JsonUtil.fromJson(paramsStr, ShareCourseWareParams.class));
            }
        });
    }

    private void showOperatingDialog(final String jsonParams, final ShareCourseWareParams params) {
        Logger.d(TAG,"showCoursewareOperatingDialog");
        // The dialog is built once and then reused. Its title and click listener are replaced on
        // every call, so they act on the item just tapped.
        if (operatingDialog == null) {
            Logger.d(TAG,"showCoursewareOperatingDialog == null");
            initOperatingDialog();
        }
        operatingDialog.setTitle(params.getName());
        operatingDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // Item positions map to share, rename, move and delete; any other position only
                // dismisses the dialog.
                if (operatingDialog != null) {
                    operatingDialog.dismiss();
                }
                switch (index) {
                    case 0:
                        showShareDialog(params);
                        break;
                    case 1:
                        showRenameDialog(params.getName());
                        break;
                    case 2:
                        openMoveList(jsonParams);
                        break;
                    case 3:
                        showDeleteDialog(params.getName());
                        break;
                    default:
                        break;
                }
            }
        });
        // Avoids calling show on a dialog that is already on screen when the page reports another
        // tap.
        if (!operatingDialog.isShowing()) {
            operatingDialog.show();
        }
    }

    private void initOperatingDialog() {
        IconTextAdapter adapter = new IconTextAdapter(this,
            R.array.courseware_operating_list_icon,
            R.array.courseware_operating_list_name);
        operatingDialog = new ListDialog(this);
        operatingDialog.setAdapter(adapter);
        operatingDialog.setItemPadding(0);
        operatingDialog.setItemWidth(getResources().getDimensionPixelSize(R.dimen.courseware_operating_item_width));
        // Items come from the icon and name array resources and are shown three per row.
        operatingDialog.setColumnCount(3);
    }

    private void showShareDialog(ShareCourseWareParams params) {
        ShareDialog dialog = new ShareDialog(this, params);
        dialog.show();
    }

    private void showRenameDialog(final String name) {
        RenameDialog dialog = new RenameDialog(this);
        dialog.setTitle(R.string.rename);
        // Caps the new name at 50 characters. On confirm the entered text goes to the page through
        // reNameItem, and cancel does nothing.
        dialog.setMaxLength(50);
        dialog.setInputText(name);
        dialog.setHintText(R.string.dialog_modify_name_input_new_name);
        dialog.setNegativeText(getString(R.string.cancel));
        dialog.setPositiveText(getString(R.string.commit));
        dialog.setListener(new RenameDialog.RenameListener() {
            @Override
            public void onConfirm(String inputName) {
                evaluater.reNameItem(inputName);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     *  移动选择界面
     * @param jsonParams json参数
     */
    private void openMoveList(String jsonParams) {
        StringBuffer buffer = new StringBuffer();
        // Wraps the single item's JSON in brackets so the move screen receives a one-element
        // array; for example, {"id":7} becomes [{"id":7}].
        buffer.append("[").append(jsonParams).append("]");
        CoursewareMoveActivity.start(this, buffer.toString(),
                CoursewareMoveActivity.typeMove);
    }

    @Override
    public void moveStatus(String strJson) {

    }

    @Override
    public void onSelectChange(String strJson) {
        CoursewareListSelectParams selectParams = JsonUtil.fromJson(strJson, CoursewareListSelectParams.class);
        updateSelectCount(selectParams);
    }

    @Override
    public void onGroupCreated() {

    }

    private void updateSelectCount(final CoursewareListSelectParams params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chosenView.setText(
                        getString(R.string.chosen, String.valueOf(params.getSelectedLength())));
                // The flag is true when not everything is selected. With 3 of 5 chosen the tag
                // becomes typeSelectAll and the button offers "select all"; with 5 of 5 it becomes
                // typeSelectCancel and offers to cancel.
                boolean isSelectAll = params.getSelectedLength() != params.getTotalLength();
                if (isSelectAll) {
                    selectAllButton.setTag(typeSelectAll);
                } else {
                    selectAllButton.setTag(typeSelectCancel);
                }
                changeSelectAllStatus((Integer) selectAllButton.getTag());
            }
        });
    }

    private void showDeleteDialog(final String deleteTitle) {
        CommonDialog deleteDialog = new CommonDialog(this);
        String content = getString(R.string.dialog_courseware_delete_title, deleteTitle);
        // start and end bound the item name inside the formatted title so setHighlightTitle marks
        // only that span. For a 4-character name found at index 10, they are 10 and 14.
        int start = content.indexOf(deleteTitle);
        int end = start + deleteTitle.length();
        deleteDialog.setMessage(getString(R.string.dialog_courseware_delete_message));
        deleteDialog.setCancelText(getString(R.string.cancel));
        deleteDialog.setHighlightTitle(content, start, end);
        deleteDialog.setPositiveText(getString(R.string.delete), getResources().getColor(R.color.red));
        deleteDialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                evaluater.deleteItem();
            }
        });
        deleteDialog.show();
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    private void navigateBack() {
        if (webView.canGoBack()) {
            // Pops the current group's title before going back, then shows the title now on top,
            // which keeps the stack aligned with the history.
            titles.remove(titles.size() - 1);
            webView.goBack();
            titleView.setText(titles.get(titles.size() - 1));
        } else {
            finish();
        }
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
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads the list, so changes made on other screens appear
        // here. onRefreshed later re-enables the multiple-selection button.
        refresh();
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // Marks this refresh as user-started so onRefreshed gives haptic feedback.
        refreshRequested = true;
        refresh();
    }

    private void refresh() {
            // Disabled while the list reloads; onRefreshed or groupLoaded turns it back on.
            multipleButton.setEnabled(false);
            evaluater.beginRefresh();
    }

    // 4: loading started, 5: loading finished
    private void handleLoadingState(int state) {
        if (state == 4) {
            // The loading helper is created lazily on the first "started" message, and a
            // "finished" message that arrives before any start is ignored.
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
    public void onEvent(Event event, Object... data) {
        if (isEvent(event, AccountEvents.NETWORK_CHANGED)) {
            // The event's first data item carries the new availability as a boolean.
            setNetworkAvailable((boolean) data[0]);
        } else if (isEvent(event, CoursewareEvent.MOVE_SUCCESS)) {
            // A successful move leaves multiple mode and asks the page to reload.
            exitMultipleMode(true);
        } else if (isEvent(event, CoursewareEvent.MOVE_GROUP_CREATED)) {
            // Only recorded here; it takes effect the next time multiple mode is exited.
            forceRefresh = true;
        }
    }

    private void setNetworkAvailable(boolean available) {
        networkAvailable = available;
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        unregisterEvents(AccountEvents.NETWORK_CHANGED, CoursewareEvent.MOVE_SUCCESS,
                CoursewareEvent.MOVE_GROUP_CREATED);
        if (helper != null) {
            helper.release();
        }
        super.onDestroy();
    }

    @Override
    public void deleteStatus(String strJson) {
        CoursewareMoveStatusParams status = JsonUtil.fromJson(strJson, CoursewareMoveStatusParams.class);
        // Only error code 0 leaves multiple mode, with a refresh. On any other code the selection
        // mode stays as it is.
        if (status.getError_code() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    exitMultipleMode(true);
                }
            });
        }
    }

    @Override
    protected View getTopBar() {
        return findViewById(R.id.top_bar);
    }

    @Override
    public void onScrollTop() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.multiple_selection:
                enterMultipleMode();
                break;
            case R.id.exit_multiple_selection:
                exitMultipleMode(false);
                break;
            case R.id.select_all:
                toggleSelectAll();
                break;
            case R.id.back_imageView:
                navigateBack();
                break;
            default:
                break;
        }
    }

    private void toggleSelectAll() {
        int selectType = (int) selectAllButton.getTag();
        // The label shows what the next tap does, so it follows the toggled type.
        changeSelectAllStatus(selectType == typeSelectAll ? typeSelectCancel : typeSelectAll);
        // A tap while the tag is typeSelectAll sends SELECT_ALL and flips the tag to
        // typeSelectCancel; the next tap sends SELECT_CANCEL and flips it back.
        if (selectType == typeSelectAll) {
            sendNotice(SELECT_ALL, null);
            selectAllButton.setTag(typeSelectCancel);
        } else {
            sendNotice(SELECT_CANCEL, null);
            selectAllButton.setTag(typeSelectAll);
        }
    }

    private void changeSelectAllStatus(int selectType) {
        Logger.f(TAG, "changeSelectAllStatus: " + selectType);
        if (selectType == typeSelectAll) {
            selectAllButton.setText(getString(R.string.select_all));
        } else {
            selectAllButton.setText(getString(R.string.cancel_select_all));
        }
    }

    private void exitMultipleMode(boolean needRefresh) {
        // Consumes forceRefresh, so a group created on the move screen makes this exit reload the
        // list even when the caller passed false, as the exit button does.
        if (forceRefresh) {
            needRefresh = true;
            forceRefresh = false;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The page receives this refresh flag as the payload of the EXIT_MULTIPLE notice.
            jsonObject.put("refresh", needRefresh);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendNotice(EXIT_MULTIPLE, jsonObject);
        refreshWebView.setEnableRefresh(true);
        titleView.setVisibility(View.VISIBLE);
        // When the page is told to refresh, the button stays disabled until onRefreshed or
        // groupLoaded enables it again.
        multipleButton.setEnabled(needRefresh ? false : true);
        multipleButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        exitMultipleButton.setVisibility(View.GONE);
        chosenView.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
    }

    private void enterMultipleMode() {
        // Pull-to-refresh is off during multiple selection and is turned back on in
        // exitMultipleMode.
        refreshWebView.setEnableRefresh(false);
        sendNotice(ENTER_MULTIPLE, null);
        titleView.setVisibility(View.GONE);
        multipleButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        exitMultipleButton.setVisibility(View.VISIBLE);
        chosenView.setVisibility(View.VISIBLE);
        // Resets the shown count to zero; onSelectChange updates it as the page reports
        // selections.
        chosenView.setText(getString(R.string.chosen, "0"));
        selectAllButton.setVisibility(View.VISIBLE);
    }

    private void sendNotice(int id, JSONObject jsonObject) {
        NoticeWebParams params = new NoticeWebParams();
        params.setId(id);
        // Notices sent without extra data carry no payload.
        if (jsonObject != null) {
            params.setPayload(jsonObject);
        }
        // The notice reaches the page as JSON text through noticeWeb.
        evaluater.noticeWeb(params.toJson().toString());
    }
}
