/*
 * Launches SplashActivity three times against growing stored account state and checks where each
 * launch routes. With no stored login it goes to LoginActivity. A login whose profile has a stage
 * but no subject goes to ModifyUserInfoActivity, and a profile with both goes to MainActivity.
 * Every launch must finish the splash.
 */
package com.renvivex.en.activity;

import android.app.Activity;

import com.renvivex.en.AccountManager;
import com.renvivex.en.activity.account.LoginActivity;
import com.renvivex.en.activity.account.ModifyUserInfoActivity;
import com.renvivex.en.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchRoutesByStoredLogin() {
        assertEquals(LoginActivity.class.getName(), launch());

        UserInfo user = new UserInfo();
        user.setStageId("1");
        // Saving a login with only stageId set leaves the profile incomplete.
        AccountManager.getInstance().saveLogin("13800000000", "token", user);
        assertEquals(ModifyUserInfoActivity.class.getName(), launch());

        user.setSubjectId("101");
        // Adding the subject and saving the profile alone is enough; the stored login from before
        // is kept.
        AccountManager.getInstance().saveUserInfo(user);
        assertEquals(MainActivity.class.getName(), launch());
    }

    private static String launch() {
        // Builds a fresh splash, checks that it finished itself, and returns the class name of the
        // activity it started.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }
}
