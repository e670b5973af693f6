/*
 * Starts CourseDetailActivity with the courseware list URL and a title, then plays the list page.
 * It calls the CourseListJsInterface registered as enApp and reads the last JavaScript the
 * activity evaluated. One test covers pull refresh with its timed header, the item menu, groups
 * with Back, and the network check; the other covers multi-select.
 */
package com.renvivex.en.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.en.R;
import com.renvivex.en.config.AppConfig;
import com.renvivex.en.dialog.CommonDialog;
import com.renvivex.en.dialog.ListDialog;
import com.renvivex.en.dialog.RenameDialog;
import com.renvivex.en.dialog.ShareDialog;
import com.renvivex.en.event.AccountEvents;
import com.renvivex.en.js.CourseListJsInterface;
import com.renvivex.en.webview.BaseWebView;
import com.renvivex.en.webview.PullToRefreshWebView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

    /**
     * The item the page reports for its menu. Its name titles the menu and the delete prompt, and
     * the move screen receives it in a one-element JSON array.
     */
    private static final String ITEM = "{\"id\":\"w1\",\"name\":\"第一课\",\"isGroup\":false}";

    private ActivityController<CourseDetailActivity> controller;
    private CourseDetailActivity activity;
    private BaseWebView webView;
    private CourseListJsInterface page;
    private String url;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        url = AppConfig.UrlConfig.getCoursewareListUrl();
        CourseDetailActivity.start(app, url, "三年级");
        controller = Robolectric.buildActivity(CourseDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        activity = controller.get();
        webView = ((PullToRefreshWebView) activity.findViewById(R.id.ptr_webview)).getBaseWebView();
        page = (CourseListJsInterface) shadowOf(webView).getJavascriptInterface("enApp");
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void refreshMenuOperationsGroupsAndNetwork() {
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Opening the screen loads the list and asks the page to begin a refresh.
        assertEquals("javascript:enApp.beginRefresh()", js());

        // A pull refresh vibrates once the page answers; the header shows the result.
        PullToRefreshWebView ptr = (PullToRefreshWebView) activity.findViewById(R.id.ptr_webview);
        SmartRefreshLayout refresh = (SmartRefreshLayout) ptr.getChildAt(0);
        // Frames run as the clock is advanced, so the header's finish time can be watched.
        ShadowChoreographer.setPaused(true);
        refresh.autoRefresh();
        advance(1000);
        // Answering with code 1 vibrates for 15 ms and is shown as a failure.
        page.onRefreshed("{\"code\":1}");
        assertEquals(15L, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // A failure stays on screen for 3000 ms, a success for 500 ms.
        advance(2500);
        // The answer came at about 1000 ms, so 2500 ms later it is still inside its 3000 ms. The
        // next 2000 ms pass that time before the next pull.
        assertEquals("刷新失败", headerTitle(ptr));
        advance(2000);
        refresh.autoRefresh();
        advance(1000);
        page.onRefreshed("{\"code\":0}");
        advance(400);
        // 400 ms after a success it is still inside its 500 ms. 2000 ms later the header is back
        // at its pull prompt.
        assertEquals("刷新完成", headerTitle(ptr));
        advance(2000);
        assertEquals("下拉可以刷新", headerTitle(ptr));

        // More menu: share, rename, move, delete.
        more(0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        more(1);
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        // Fifty-one copies of one character; the rename sent to the page has 50 of them.
        String name = new String(new char[51]).replace('\0', '课');
        ((EditText) rename.findViewById(R.id.input_editText)).setText(name);
        rename.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("javascript:enApp.reNameItem({\"newName\":\"" + name.substring(1) + "\"})", js());
        more(2);
        Intent move = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoursewareMoveActivity.class.getName(), move.getComponent().getClassName());
        assertEquals("[" + ITEM + "]", move.getStringExtra("key_move_list"));
        more(3);
        CommonDialog delete = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除“第一课”吗？", ((TextView) delete.findViewById(R.id.dialog_title)).getText().toString());
        delete.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("javascript:enApp.deleteItem()", js());
        page.deleteStatus("{\"error_code\":0}");
        // A reported successful delete makes the activity ask the page to refresh through notice
        // 104.
        assertEquals("javascript:enApp.noticeWeb({\"id\":104,\"payload\":{\"refresh\":true}})", js());

        // A group pushes its title; Back pops it with the page history, then closes.
        TextView title = (TextView) activity.findViewById(R.id.title_textView);
        shadowOf(webView).pushEntryToHistory(url);
        // Two history entries give Back one page to go back to.
        shadowOf(webView).pushEntryToHistory(url + "#group");
        page.openCoursewareGroup("{\"name\":\"第一单元\"}");
        assertEquals("第一单元", title.getText().toString());
        // The first Back goes back in the page and restores the title given at start. The second
        // Back finishes the screen.
        activity.onBackPressed();
        assertEquals("三年级", title.getText().toString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        EventBus.getInstance().post(new Event(AccountEvents.NETWORK_CHANGED), false);
        // The change is handled on the main looper, which is idled first. With the network down
        // the answer is error code 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"error_code\":1}", page.checkNetwork());
    }

    @Test
    public void multiSelectAndSelectAllStates() {
        TextView chosen = (TextView) activity.findViewById(R.id.chosen);
        TextView selectAll = (TextView) activity.findViewById(R.id.select_all);
        // Stays disabled until the page reports a group that is not empty.
        assertFalse(activity.findViewById(R.id.multiple_selection).isEnabled());
        page.groupLoaded("{\"isEmpty\":false}");
        assertTrue(activity.findViewById(R.id.multiple_selection).isEnabled());

        activity.findViewById(R.id.multiple_selection).performClick();
        assertEquals("javascript:enApp.noticeWeb({\"id\":101})", js());
        assertEquals("已选择0项", chosen.getText().toString());

        // The label follows the selection the page reports back.
        selectAll.performClick();
        assertEquals("javascript:enApp.noticeWeb({\"id\":102})", js());
        // The label follows the counts the page reports: 5 of 5 and 0 of 5 give the two select-all
        // labels. Select all sends notice 102 and its reverse sends 103.
        page.onSelectChange("{\"selectedLength\":5,\"totalLength\":5}");
        assertEquals("已选择5项", chosen.getText().toString());
        assertEquals("取消全选", selectAll.getText().toString());
        selectAll.performClick();
        assertEquals("javascript:enApp.noticeWeb({\"id\":103})", js());
        page.onSelectChange("{\"selectedLength\":0,\"totalLength\":5}");
        assertEquals("已选择0项", chosen.getText().toString());
        assertEquals("全选", selectAll.getText().toString());

        activity.findViewById(R.id.exit_multiple_selection).performClick();
        // Leaving multi-select sends 104 without a refresh and brings back the title in place of
        // the count.
        assertEquals("javascript:enApp.noticeWeb({\"id\":104,\"payload\":{\"refresh\":false}})", js());
        assertTrue(activity.findViewById(R.id.title_textView).isShown());
        assertFalse(chosen.isShown());
    }

    /**
     * Opens the item's menu as the page does and clicks grid position index: 0 share, 1 rename, 2
     * move, 3 delete.
     */
    private void more(int index) {
        page.onMoreClick(ITEM);
        ListDialog menu = (ListDialog) ShadowDialog.getLatestDialog();
        assertEquals("第一课", ((TextView) menu.findViewById(R.id.dialog_title)).getText().toString());
        GridView grid = (GridView) menu.findViewById(R.id.dialog_grid_view);
        grid.performItemClick(null, index, index);
    }

    /**
     * Steps the clock 10 ms at a time so each frame and delayed message runs in turn. Lengths
     * round up to a multiple of 10, so 15 runs two steps.
     */
    private static void advance(long millis) {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private String js() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private static String headerTitle(PullToRefreshWebView ptr) {
        // Reads the title view of the refresh library's classic header, whose text follows the
        // refresh state.
        return ((TextView) ptr.findViewById(com.scwang.smart.refresh.header.classics.R.id.srl_classics_title))
                .getText().toString();
    }
}
