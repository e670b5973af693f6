/*
 * Drives the main screen's courseware tab through its JavaScript bridge, as the web page would.
 * The tab's web view loads the courseware list URL and registers the bridge under "enApp". The
 * test calls each bridge method with a JSON string and checks what follows: the preview or
 * group-detail screen is started, the share dialog appears, the bottom tab bar is hidden or shown,
 * and a loading view is shown or hidden.
 */
package com.renvivex.en.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renvivex.en.AccountManager;
import com.renvivex.en.R;
import com.renvivex.en.TestCloud;
import com.renvivex.en.activity.CourseDetailActivity;
import com.renvivex.en.activity.MainActivity;
import com.renvivex.en.activity.courseware.PreviewCourseActivity;
import com.renvivex.en.config.AppConfig;
import com.renvivex.en.dialog.ShareDialog;
import com.renvivex.en.js.CourseListJsInterface;
import com.renvivex.en.model.UserInfo;
import com.renvivex.en.webview.PullToRefreshWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoursewareFragmentTest {

    private CloudServer cloud;
    /**
     * Both fields are set inside the test itself; tearDown destroys the activity first and then
     * stops the cloud.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
        cloud.stop();
    }

    @Test
    public void listPageOpensCoursewareGroupAndShareAndDrivesTabBarAndLoading() throws Exception {
        cloud = TestCloud.start();
        UserInfo user = new UserInfo();
        user.setStageId("1");
        user.setSubjectId("101");
        // The login is saved directly with a fixed token and stage and subject ids, instead of
        // through TestCloud.login.
        AccountManager.getInstance().saveLogin(CloudServer.SEEDED_PHONE, "token", user);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The tab's own web view sits inside the pull-to-refresh wrapper.
        WebView webView = ((PullToRefreshWebView) main.findViewById(R.id.courseware_ptr_webview)).getBaseWebView();
        assertEquals(AppConfig.UrlConfig.getCoursewareListUrl(), shadowOf(webView).getLastLoadedUrl());
        // The object the tab registered with the web view under the name the page calls.
        CourseListJsInterface page = (CourseListJsInterface) shadowOf(webView).getJavascriptInterface("enApp");

        // Only the id is checked on the preview intent, under the key course_ware_id.
        page.openCourseware("{\"id\":\"w1\",\"name\":\"第一课\",\"version\":3}");
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewCourseActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("w1", preview.getStringExtra("course_ware_id"));

        page.openCoursewareGroup("{\"name\":\"三年级\"}");
        Intent group = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("三年级", group.getStringExtra("title"));

        page.shareCourseware("{\"id\":\"w1\",\"name\":\"第一课\",\"isGroup\":false}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        View tabBar = main.findViewById(R.id.bottom_tab_layout);
        // isTop false hides the bottom tab bar and isTop true shows it again.
        page.onLevelChange("{\"isTop\":false}");
        assertEquals(View.GONE, tabBar.getVisibility());
        page.onLevelChange("{\"isTop\":true}");
        assertEquals(View.VISIBLE, tabBar.getVisibility());

        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        page.postMessage("{\"id\":4}");
        // The loading view is taken as the last child of the content frame, after message 4 has
        // added or shown it.
        View loading = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Message 5 hides that same view again.
        page.postMessage("{\"id\":5}");
        assertEquals(View.GONE, loading.getVisibility());
    }
}
