/*
 * Routes the user from a screen with no layout and finishes at once. A logged-in user missing a
 * subject or stage id goes to ModifyUserInfoActivity, any other logged-in user to MainActivity,
 * and anyone else to LoginActivity. AppUtil is initialised and APP_LAUNCHED is posted before
 * routing.
 */
package com.renvivex.en.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvivex.clvlib.activity.ClvBaseActivity;
import com.renvivex.clvlib.event.Event;
import com.renvivex.en.activity.account.LoginActivity;
import com.renvivex.en.activity.account.ModifyUserInfoActivity;
import com.renvivex.en.AccountManager;
import com.renvivex.en.event.AccountEvents;
import com.renvivex.en.util.AppUtil;
import com.renvivex.log.loglib.Logger;

public class SplashActivity extends ClvBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this is not the root of its task, it finishes without initialising or routing, so a
        // relaunch leaves the existing task as it is.
        if (!isTaskRoot()) {
            Logger.warn(TAG, "isn`t task root");
            finish();
            return;
        }

        AppUtil.init();
        Logger.info(TAG, "SplashActivity on create");
        postEvent(new Event(AccountEvents.APP_LAUNCHED));
        if (isUserInfoIncomplete()) {
            ModifyUserInfoActivity.start(this);
        } else {
            if (AccountManager.getInstance().isLoggedIn()) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
        finish();
    }

    /**
     * True only for a logged-in user whose subject id or stage id is null or empty; logged-out
     * users go to LoginActivity instead.
     */
    private boolean isUserInfoIncomplete() {
        return AccountManager.getInstance().isLoggedIn()
                && (TextUtils.isEmpty(AccountManager.getInstance().getUserInfo().getSubjectId())
                || TextUtils.isEmpty(AccountManager.getInstance().getUserInfo().getStageId()));
    }
}
