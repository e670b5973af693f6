/*
 * Exercises the courseware screen's two web pages, preview and teach, tagged 预览 and 授课 in its web
 * view container, against the simulated PC and cloud from PcLinkedTest. Each test opens the screen
 * through open, which waits until a page is in the container and the PC has received a connect
 * request. The tests then play both the page and the PC. They call the page's enApp bridge as its
 * script would, read the script the screen evaluates in the page, and check what the PC shows,
 * receives and stores for annotation. Main-looper time is advanced by hand for the 10 s load
 * time-out and the 2 s double-tap window.
 */
package com.renvivex.en.activity.courseware;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.renvivex.en.PcLinkedTest;
import com.renvivex.en.R;
import com.renvivex.en.TestCloud;
import com.renvivex.en.dialog.ErrorDialog;
import com.renvivex.en.dialog.LoadingDialog;
import com.renvivex.en.dialog.ShareDialog;
import com.renvivex.en.js.CourseWareJsInterface;
import com.renvivex.en.connection.ServerManager;
import com.renvivex.en.view.AnnotationCircleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewCourseActivityTest extends PcLinkedTest {

    @Test
    public void previewLoadsThePlayerPageAndOffersShareAndStart() throws Exception {
        PreviewCourseActivity activity = open("cw-101", 3, false);
        // Version 3 in the address is the version the screen was opened with.
        WebView preview = page(activity, "预览");
        assertEquals(cloudUrl("h5/courseware/preview?id=cw-101&version=3"), shadowOf(preview).getLastLoadedUrl());
        // The bridge is registered under the name enApp, which the bridge helper reads back.
        assertTrue(shadowOf(preview).getJavascriptInterface("enApp") instanceof CourseWareJsInterface);

        shadowOf(preview).getWebViewClient().onPageStarted(preview, "", null);
        // A page start shows the loading dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(preview).getWebChromeClient().onProgressChanged(preview, 60);
        // Data with ratio 0.5 hides the dialog and cancels the load time-out, so no toast appears
        // in the 10 s that follow.
        bridge(preview).onDataLoaded("{\"ratio\":0.5}");
        TestCloud.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, ShadowToast.shownToastCount());
        View container = activity.findViewById(R.id.webview_container);
        // The ratio is height over width: 0.5 makes the container twice as wide as it is tall.
        assertEquals(container.getLayoutParams().height * 2, container.getLayoutParams().width);

        // A load with no data for 10 s gets the connect-error toast.
        shadowOf(preview).getWebViewClient().onPageStarted(preview, "", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(activity.getString(R.string.connect_mis_error), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.course_ware_tool_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // Start puts cw-101 on the PC at page index 0.
        activity.findViewById(R.id.course_ware_tool_start).performClick();
        TestCloud.waitFor(() -> "cw-101 0".equals(pc.getShowing()));
    }

    @Test
    public void teachFollowsThePcAndQuitReturnsToPreview() throws Exception {
        // Opened at version 1, while the PC has version 3: both pages load version 3.
        PreviewCourseActivity activity = open("cw-101", 1, false);
        // With teachOnly false the screen opens in preview, and Start switches it to teaching.
        activity.findViewById(R.id.course_ware_tool_start).performClick();
        // Page text is 1-based: 1/12 is the PC's index 0 of 12 pages.
        TestCloud.waitFor(() -> "1/12".equals(pageText(activity)));
        WebView teach = page(activity, "授课");
        assertEquals(cloudUrl("h5/courseware/teach?id=cw-101&version=3"), shadowOf(teach).getLastLoadedUrl());
        assertEquals(cloudUrl("h5/courseware/preview?id=cw-101&version=3"),
                shadowOf(page(activity, "预览")).getLastLoadedUrl());

        activity.findViewById(R.id.course_ware_tool_next_slice_button).performClick();
        TestCloud.waitFor(() -> "2/12".equals(pageText(activity)));
        // The PC holds index 1 while the phone shows 2/12.
        assertEquals("cw-101 1", pc.getShowing());
        // The slide the PC moved to is shown once the teach page has rendered.
        bridge(teach).onRendered();
        // The jump script names the slide as id-index, here cw-101-1.
        TestCloud.waitFor(() -> shadowOf(teach).getLastEvaluatedJavascript().contains("jumpSlide"));
        assertTrue(shadowOf(teach).getLastEvaluatedJavascript().contains("cw-101-1"));
        // The teacher turns the page on the PC and the phone follows.
        pc.turnPage("5");
        // Index 5 from the PC shows as 6/12.
        TestCloud.waitFor(() -> "6/12".equals(pageText(activity)));

        activity.findViewById(R.id.course_ware_tool_quit_course).performClick();
        TestCloud.waitFor(() -> pc.getShowing() == null);
        // Quitting the lesson hides the page indicator, and Back then finishes the screen.
        assertFalse(activity.findViewById(R.id.course_ware_tool_page).isShown());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pcErrorAndMissingPcAreShown() throws Exception {
        // cw-999 is not on the PC; with teachOnly true the screen goes straight to teaching, and
        // the PC's refusal comes back as an ErrorDialog.
        PreviewCourseActivity unknown = open("cw-999", 1, true);
        TestCloud.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        Dialog error = ShadowDialog.getLatestDialog();
        // The message is the PC's answer that it has no such courseware.
        assertEquals("电脑上没有这个课件", ((TextView) error.findViewById(R.id.dialog_message)).getText().toString());

        pc.dropLink();
        // With the link dropped there is no current server, so opening a courseware only toasts
        // server_not_ready.
        TestCloud.waitFor(() -> ServerManager.getInstance().getCurrentServer() == null);
        open("cw-101", 3, true);
        // unknown is used only to look up the string resource.
        TestCloud.waitFor(() -> unknown.getString(R.string.server_not_ready).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void annotationGoesToThePcAndThePage() throws Exception {
        // Teach-only opens straight at 1/12 without pressing Start.
        PreviewCourseActivity activity = open("cw-101", 3, true);
        TestCloud.waitFor(() -> "1/12".equals(pageText(activity)));
        WebView teach = page(activity, "授课");
        bridge(teach).onDataLoaded("{\"ratio\":0.5}");
        activity.findViewById(R.id.course_ware_tool_ic_tool).performClick();
        // The tool button opens a popup whose content holds the annotation item.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.teach_tool_annotation).performClick();
        // stop_annotation exists only once writing is on.
        TestCloud.waitFor(() -> activity.findViewById(R.id.stop_annotation) != null);
        // The PC's annotation record starts with on or off, then holds colour and thickness and
        // ends with a number that a stroke raises to 1 and clearing sets back to 0.
        assertTrue(pc.getAnnotation().startsWith("on "));
        assertTrue(shadowOf(teach).getLastEvaluatedJavascript().contains("setWriteAttrs"));
        // Each popup shows its circles, the chosen one ringed; a pick reaches the page and the PC.
        pick(activity, R.id.annotation_color, 3);
        // Colour circle 3 gives #2F80ED, with the unchanged thickness 2.
        TestCloud.waitFor(() -> pc.getAnnotation().contains("#2F80ED 2"));
        pick(activity, R.id.annotation_thickness, 2);
        // Thickness circle 2 gives 8, and the colour stays.
        TestCloud.waitFor(() -> pc.getAnnotation().contains("#2F80ED 8"));
        assertTrue(shadowOf(teach).getLastEvaluatedJavascript().contains("#2F80ED"));

        // A stroke from the page's script reaches the PC.
        bridge(teach).postWriteData("{\"x\":1,\"y\":2}");
        TestCloud.waitFor(() -> pc.getAnnotation().endsWith(" 1"));
        // Clearing needs a second tap within 2 s of the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The 3 s idle above puts any earlier tap outside the window, so this tap counts as the
        // first; it only warns with a toast, and nothing reaches the page.
        activity.findViewById(R.id.annotation_clear).performClick();
        assertEquals(activity.getString(R.string.annotation_clear_all_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(teach).getLastEvaluatedJavascript().contains("clearBoardAll"));
        activity.findViewById(R.id.annotation_clear).performClick();
        // The second tap clears the page, and the PC's trailing number returns to 0.
        assertTrue(shadowOf(teach).getLastEvaluatedJavascript().contains("clearBoardAll"));
        TestCloud.waitFor(() -> pc.getAnnotation().endsWith(" 0"));

        activity.findViewById(R.id.stop_annotation).performClick();
        // Stopping hides the stop button, tells the page to leave writing and turns the PC's
        // record to off.
        assertFalse(activity.findViewById(R.id.stop_annotation).isShown());
        assertTrue(shadowOf(teach).getLastEvaluatedJavascript().contains("exitWriteState"));
        TestCloud.waitFor(() -> pc.getAnnotation().startsWith("off "));
    }

    @Test
    public void pageTurnRules() throws Exception {
        PreviewCourseActivity activity = open("cw-101", 3, false);
        WebView preview = page(activity, "预览");
        // In preview the volume keys are the system's and a turn stays on the phone.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // false from onKeyDown means the key was not consumed, so the system keeps handling
        // volume; the Next button then turns only the preview page.
        activity.findViewById(R.id.course_ware_tool_next_slice_button).performClick();
        assertTrue(shadowOf(preview).getLastEvaluatedJavascript().contains("nextStep"));
        assertFalse(pc.getReceived().contains("CoursewareMessage.NEXT_PAGE"));

        // Teaching in step: the volume keys turn and the PC follows.
        activity.findViewById(R.id.course_ware_tool_start).performClick();
        TestCloud.waitFor(() -> "1/12".equals(pageText(activity)));
        // In teaching the key is consumed: down turns forward, up turns back, and the PC follows
        // each turn.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        TestCloud.waitFor(() -> "cw-101 1".equals(pc.getShowing()));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        TestCloud.waitFor(() -> "cw-101 0".equals(pc.getShowing()));

        // While the page is written on, turns are blocked.
        WebView teach = page(activity, "授课");
        // The page reports that writing has started, which blocks turns.
        bridge(teach).postWriteState("{\"type\":\"start\"}");
        String before = shadowOf(teach).getLastEvaluatedJavascript();
        activity.findViewById(R.id.course_ware_tool_next_slice_button).performClick();
        // No new script reaches the page.
        assertEquals(before, shadowOf(teach).getLastEvaluatedJavascript());
        // Gives a turn message 200 ms to reach the PC, which must still be at index 0.
        Thread.sleep(200);
        assertEquals("cw-101 0", pc.getShowing());
    }

    private PreviewCourseActivity open(String id, int version, boolean teachOnly) throws Exception {
        // openCourseware comes from PcLinkedTest, and get() returns the started screen.
        PreviewCourseActivity activity = openCourseware(id, version, teachOnly).get();
        // Waits until a page is in the container and the PC has the connect request, so the link
        // is up before any test acts.
        TestCloud.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.webview_container)).getChildCount() > 0
                && pc.getReceived().contains("MessageType.CONNECT_REQUEST"));
        return activity;
    }

    private static void pick(Activity activity, int button, int position) {
        activity.findViewById(button).performClick();
        // The popup's content view is itself the grid of circles.
        GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Idling lets the grid create its children before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each popup opens with its first circle checked.
        assertTrue(((AnnotationCircleView) grid.getChildAt(0)).isChecked());
        // The position also serves as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static WebView page(Activity activity, String tag) {
        // Pages are found by their tag inside the container.
        return (WebView) activity.findViewById(R.id.webview_container).findViewWithTag(tag);
    }

    private static CourseWareJsInterface bridge(WebView webView) {
        return (CourseWareJsInterface) shadowOf(webView).getJavascriptInterface("enApp");
    }

    private String cloudUrl(String path) {
        // Builds the page address from the loopback address and the test cloud's port, to match
        // the address the screen loads.
        return "http://127.0.0.1:" + cloud.getPort() + "/" + path;
    }
}
