/*
 * Opens BrowserActivity the way other screens do, through start with a URL, a title and a
 * CommonJsInterface named enApp. It then drives the screen through the shadow of its
 * ProgressWebView. Covers the load and title, the progress bar, the bridge's platform and user
 * answers, a dialog round trip back into the page, message posting, and Back walking the page
 * history before finishing.
 */
package com.renvivex.en.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.renvivex.clvlib.event.EventBus;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.R;
import com.renvivex.en.TestCloud;
import com.renvivex.en.event.MessageType;
import com.renvivex.en.js.CommonJsInterface;
import com.renvivex.en.webview.EnWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
        TestCloud.login();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void pageGetsTheBridgeAndBackWalksItsHistory() throws Exception {
        String url = "http://127.0.0.1:" + cloud.getPort() + "/h5/activity";
        android.app.Activity opener = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BrowserActivity.start(opener, url, "活动", "enApp", new CommonJsInterface());
        Intent intent = shadowOf(opener).getNextStartedActivity();
        // Built from the intent the opener recorded, so its extras are the ones start put there.
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        EnWebView enWebView = (EnWebView) activity.findViewById(R.id.webview);
        WebView webView = enWebView.getProgressWebView();
        ShadowWebView page = shadowOf(webView);
        assertEquals(url, page.getLastLoadedUrl());
        assertEquals("活动", ((android.widget.TextView) activity.findViewById(R.id.top_bar_title_view)).getText().toString());

        // The client found here is EnWebView's, set after ProgressWebView's own, so calling it
        // moves the bar directly.
        page.getWebChromeClient().onProgressChanged(webView, 40);
        // Child 1 of EnWebView is the bar, added after the web view.
        ProgressBar progress = (ProgressBar) enWebView.getChildAt(1);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        page.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        CommonJsInterface bridge = (CommonJsInterface) page.getJavascriptInterface("enApp");
        assertEquals("1.0.0", new JSONObject(bridge.getPlatform()).getString("version"));
        JSONObject user = new JSONObject(bridge.getUserInfo());
        assertEquals("王老师", user.getJSONObject("user").getString("nickName"));
        // The user info names the seeded account's user and carries the non-empty token from
        // login.
        assertTrue(user.getString("token").length() > 0);

        bridge.openDialog("{\"id\":7,\"title\":\"提示\",\"message\":\"确认？\",\"confirmText\":\"好\",\"cancelText\":\"不\",\"payload\":{\"a\":1}}");
        TestCloud.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Confirming dialog 7 evaluates a call into the page. The JSON between its first '(' and
        // last ')' carries the id, true for confirm, and the payload given to openDialog.
        String js = page.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:enApp.dialogOperation("));
        JSONObject operation = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        assertEquals(7, operation.getInt("id"));
        assertEquals(true, operation.getBoolean("operation"));
        assertEquals(1, operation.getJSONObject("payload").getInt("a"));

        List<Object> heard = new ArrayList<>();
        EventListener listener = (event, args) -> heard.add(event);
        EventBus.getInstance().register(listener, MessageType.WEB_MESSAGE_RECEIVED);
        bridge.postMessage("{\"id\":4001}");
        // Counted without idling, so postMessage must post on the bus before it returns.
        assertEquals(1, heard.size());
        EventBus.getInstance().unregister(listener, MessageType.WEB_MESSAGE_RECEIVED);

        page.setCanGoBack(true);
        activity.onBackPressed();
        // With history, Back walks it once and the screen stays open; without history, Back
        // finishes the screen.
        assertEquals(1, page.getGoBackInvocations());
        page.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
