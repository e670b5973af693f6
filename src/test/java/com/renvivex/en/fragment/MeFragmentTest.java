/*
 * Checks the "me" tab of the main screen for a logged-in user. It shows the user's nickname and
 * stage and subject, its scan and about items start their screens, and logout starts the login
 * screen on a cleared task and ends the login.
 */
package com.renvivex.en.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.renvivex.en.AccountManager;
import com.renvivex.en.R;
import com.renvivex.en.TestCloud;
import com.renvivex.en.activity.MainActivity;
import com.renvivex.en.activity.about.AboutActivity;
import com.renvivex.en.activity.account.LoginActivity;
import com.renvivex.en.activity.qrcode.QRScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void showsTheUserAndOpensScanAboutAndLogout() throws Exception {
        TestCloud.login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Discards whatever MainActivity starts during setup, so that later reads return the
        // intents started by the clicks.
        shadowOf(activity).getNextStartedActivity();
        ((TabLayout) activity.findViewById(R.id.bottom_tab_layout)).getTabAt(1).select();
        // The tab's views exist only after the tab is selected and its fragment has been created,
        // so the test waits for the nickname view.
        TestCloud.waitFor(() -> activity.findViewById(R.id.me_nickname) != null);

        assertEquals("王老师", ((TextView) activity.findViewById(R.id.me_nickname)).getText().toString());
        // Stage and subject are shown together, separated by a space.
        assertEquals("小学 语文", ((TextView) activity.findViewById(R.id.me_stage_subject)).getText().toString());
        activity.findViewById(R.id.me_item_scan).performClick();
        assertEquals(QRScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.me_item_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.me_item_logout).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Masks the flags, so only the clear-task bit is checked and other flags may be set as
        // well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Logout clears the saved login as well as moving to the login screen.
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }
}
