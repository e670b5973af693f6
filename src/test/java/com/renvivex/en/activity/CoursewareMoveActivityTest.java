/*
 * Drives the courseware move screen end to end under Robolectric. A CourseDetailActivity is set up
 * first, and its more-menu dialog's grid item at position 2 starts CoursewareMoveActivity. The
 * test then plays the web page's side by calling the CourseListJsInterface registered as "enApp"
 * directly. Assertions read the last URL loaded and the last JavaScript evaluated on each WebView,
 * so the order of steps matters: each check sees only the most recent evaluation. The detail
 * controller is kept in a field so tearDown can destroy it.
 */
package com.renvivex.en.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.renvivex.en.R;
import com.renvivex.en.config.AppConfig;
import com.renvivex.en.js.CourseListJsInterface;
import com.renvivex.en.webview.PullToRefreshWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoursewareMoveActivityTest {

    /**
     * The single item passed to the more-menu; the move screen hands it back wrapped in a JSON
     * array from getMoveList.
     */
    private static final String ITEM = "{\"id\":\"w1\",\"name\":\"第一课\",\"isGroup\":false}";

    private ActivityController<CourseDetailActivity> detail;

    @After
    public void tearDown() {
        // Ends the detail activity's lifecycle after each test, so no screen carries over to the
        // next.
        detail.destroy();
    }

    @Test
    public void movePageStepsBackMovesAndReportsNewGroups() {
        Application app = RuntimeEnvironment.getApplication();
        // start only records an intent on the application; getNextStartedActivity takes it back,
        // so the activity is built from the same extras the app would send.
        CourseDetailActivity.start(app, AppConfig.UrlConfig.getCoursewareListUrl(), "三年级");
        detail = Robolectric.buildActivity(CourseDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        WebView detailWeb = webView(detail.get());

        CoursewareMoveActivity move = openMove(detail.get());
        CourseListJsInterface page = page(move);
        assertEquals(AppConfig.UrlConfig.getCoursewareListUrl(), shadowOf(webView(move)).getLastLoadedUrl());
        assertEquals("[" + ITEM + "]", page.getMoveList());

        // Below the top level the back button shows and Back steps the page up one level.
        View back = move.findViewById(R.id.top_bar_ic_back);
        // The screen opens at the top level, where the back icon stays hidden.
        assertFalse(back.isShown());
        page.onLevelChange("{\"isTop\":false}");
        assertTrue(back.isShown());
        // Below the top level, Back is forwarded to the page as levelBack instead of finishing the
        // screen.
        move.onBackPressed();
        assertEquals("javascript:enApp.levelBack()", shadowOf(webView(move)).getLastEvaluatedJavascript());
        assertFalse(move.isFinishing());

        // A finished move closes the screen and the detail leaves multi-select with a refresh.
        page.moveStatus("{\"error_code\":0}");
        // The finish and the detail's notification are only observed after the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(move.isFinishing());
        assertEquals("javascript:enApp.noticeWeb({\"id\":104,\"payload\":{\"refresh\":true}})",
                shadowOf(detailWeb).getLastEvaluatedJavascript());

        // Cancel after a new group makes the detail's next exit from multi-select refresh.
        move = openMove(detail.get());
        page(move).onGroupCreated("{}");
        ArrayList<View> cancel = new ArrayList<>();
        // The cancel control is found by its visible text rather than by an id.
        move.getWindow().getDecorView().findViewsWithText(cancel, "取消", View.FIND_VIEWS_WITH_TEXT);
        cancel.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(move.isFinishing());
        // Entering and then leaving multi-select is what sends the refresh, which shows that the
        // flag set by onGroupCreated outlived the cancel.
        detail.get().findViewById(R.id.multiple_selection).performClick();
        detail.get().findViewById(R.id.exit_multiple_selection).performClick();
        assertEquals("javascript:enApp.noticeWeb({\"id\":104,\"payload\":{\"refresh\":true}})",
                shadowOf(detailWeb).getLastEvaluatedJavascript());
    }

    private static CoursewareMoveActivity openMove(CourseDetailActivity detail) {
        // Clicks grid position 2 (id 2) of the dialog the more-menu shows, then consumes the
        // started intent, so each call builds from a fresh intent.
        page(detail).onMoreClick(ITEM);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_grid_view)).performItemClick(null, 2, 2);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(CoursewareMoveActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity activity) {
        // Both activities host their page in a PullToRefreshWebView; the inner WebView is the one
        // whose shadow records URLs and JavaScript.
        return ((PullToRefreshWebView) activity.findViewById(R.id.ptr_webview)).getBaseWebView();
    }

    private static CourseListJsInterface page(Activity activity) {
        // Returns the object the activity registered under the JavaScript name "enApp", so the
        // test can call page-facing methods directly.
        return (CourseListJsInterface) shadowOf(webView(activity)).getJavascriptInterface("enApp");
    }
}
