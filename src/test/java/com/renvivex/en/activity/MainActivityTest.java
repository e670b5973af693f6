/*
 * Checks MainActivity's bottom tabs, with a local cloud server started for each test through
 * TestCloud. A logged-in launch must start ConnectService, show the courseware fragment, and keep
 * the second tab chosen across recreate. Event bus posts hide and show the tab bar, and Back is
 * consumed without finishing. Without a stored login, the activity redirects to LoginActivity with
 * the token-invalid type. Fragments are looked up by tag through helpers, and tab labels are read
 * from each tab's custom view.
 */
package com.renvivex.en.activity;

import android.app.Fragment;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.en.R;
import com.renvivex.en.TestCloud;
import com.renvivex.en.activity.account.LoginActivity;
import com.renvivex.en.event.CoursewareEvent;
import com.renvivex.en.service.ConnectService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server; tearDown stops it again.
        cloud = TestCloud.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void tabsShowTheirFragmentsAndTheChosenOneSurvivesRecreation() throws Exception {
        // Login comes before setup because the activity checks for a token as it is created; the
        // second test shows the redirect when none is stored.
        TestCloud.login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(ConnectService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.bottom_tab_layout);
        assertEquals("云课件", tabText(tabs, 0).getText());
        assertEquals("我的", tabText(tabs, 1).getText());
        assertFalse(fragment(activity, "CoursewareFragment").isHidden());
        // MeFragment may not be added until its tab is first chosen, so null counts as hidden.
        assertTrue(fragment(activity, "MeFragment") == null || fragment(activity, "MeFragment").isHidden());

        tabs.getTabAt(1).select();
        // The fragment switch completes asynchronously, so the test polls with waitFor rather than
        // asserting at once.
        TestCloud.waitFor(() -> !fragment(activity, "MeFragment").isHidden());
        assertTrue(fragment(activity, "CoursewareFragment").isHidden());
        // The selected tab's label turns green.
        assertEquals(activity.getResources().getColor(R.color.green), tabText(tabs, 1).getCurrentTextColor());

        // recreate saves instance state and rebuilds the activity; after this, get returns the new
        // instance and the old reference is stale.
        controller.recreate();
        MainActivity recreated = controller.get();
        TestCloud.waitFor(() -> !fragment(recreated, "MeFragment").isHidden());
        assertTrue(fragment(recreated, "CoursewareFragment").isHidden());
        TabLayout recreatedTabs = (TabLayout) recreated.findViewById(R.id.bottom_tab_layout);
        assertEquals(1, recreatedTabs.getSelectedTabPosition());

        EventBus.getInstance().post(new Event(CoursewareEvent.HIDE_TAB_BAR));
        // The visibility is asserted straight after post, so the tab bar must have reacted within
        // the post call.
        assertEquals(View.GONE, recreatedTabs.getVisibility());
        EventBus.getInstance().post(new Event(CoursewareEvent.SHOW_TAB_BAR));
        assertEquals(View.VISIBLE, recreatedTabs.getVisibility());

        // A true return means Back was consumed; the activity stays open.
        assertTrue(recreated.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(recreated.isFinishing());
    }

    @Test
    public void withoutTokenTheUserIsSentToLogin() {
        // No TestCloud.login here, so no token is stored.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The -1 default makes a missing extra fail the comparison.
        assertEquals(LoginActivity.TYPE_TOKEN_INVALID, login.getIntExtra("type", -1));
    }

    private static Fragment fragment(MainActivity activity, String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static TextView tabText(TabLayout tabs, int position) {
        return (TextView) tabs.getTabAt(position).getCustomView().findViewById(R.id.tab_text);
    }
}
