/*
 * Checks two ways an expired token ends the session: ConnectService's token check on create, and a
 * profile request from the profile screen. Each test logs the seeded account in and expires its
 * tokens on the cloud. It then expects LoginActivity to be started with TYPE_EN_TOKEN_INVALID and
 * the account to be logged out.
 */
package com.renvivex.en;

import android.content.Intent;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.activity.MainActivity;
import com.renvivex.en.activity.account.LoginActivity;
import com.renvivex.en.activity.account.ModifyUserInfoActivity;
import com.renvivex.en.event.AccountEvents;
import com.renvivex.en.event.MessageType;
import com.renvivex.en.service.ConnectService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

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
    public void validTokenConnectsAndAnExpiredOneLogsOutToLogin() throws Exception {
        ServiceController<ConnectService> service = Robolectric.buildService(ConnectService.class).create();
        // With a valid token the state leaves 0. The service is then destroyed so the second one
        // runs its own check.
        TestCloud.waitFor(() -> service.get().getState() != 0);
        service.destroy();

        // Gives the login screen an activity to be started from, read through its shadow below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<Object> states = new ArrayList<>();
        // Records the first argument of each account-state change; the first one is expected to be
        // false.
        EventListener listener = (event, args) -> states.add(args[0]);
        EventBus.getInstance().register(listener, AccountEvents.ACCOUNT_STATE_CHANGED);
        cloud.expireTokens(CloudServer.SEEDED_PHONE);
        ServiceController<ConnectService> again = Robolectric.buildService(ConnectService.class).create();
        TestCloud.waitFor(() -> !AccountManager.getInstance().isLoggedIn());

        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginActivity.TYPE_EN_TOKEN_INVALID, login.getIntExtra("type", -1));
        // The refused check returns the service to state 0, and the user info loses its nickname.
        assertEquals(0, again.get().getState());
        assertEquals(false, states.get(0));
        assertNull(AccountManager.getInstance().getUserInfo().getNickName());
        // The bus is shared through getInstance, so the listener is removed to keep it out of
        // later tests.
        EventBus.getInstance().unregister(listener, AccountEvents.ACCOUNT_STATE_CHANGED);
    }

    @Test
    public void profileRefusedForAnExpiredTokenLogsOutToLogin() throws Exception {
        ModifyUserInfoActivity activity = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
        // Tokens expire after the screen is set up, so the request made by the stage chooser click
        // is the one refused.
        cloud.expireTokens(CloudServer.SEEDED_PHONE);
        activity.findViewById(R.id.choose_stage_textView).performClick();
        TestCloud.waitFor(() -> activity.isFinishing());

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginActivity.TYPE_EN_TOKEN_INVALID, login.getIntExtra("type", -1));
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }
}
