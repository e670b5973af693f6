package com.renvivex.en;

import android.text.TextUtils;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.en.event.AccountEvents;
import com.renvivex.en.model.UserInfo;
import com.renvivex.en.util.JsonUtil;
import com.renvivex.en.util.PrefUtils;

/**
 * The login state: the session token, the user's profile and the last account typed, kept in the
 * preferences so they survive a restart. Logged in means a non-empty token.
 */
public class AccountManager {

    private static final String KEY_TOKEN = "account_token";
    private static final String KEY_USER = "account_user";
    private static final String KEY_LAST_ACCOUNT = "account_last";
    private static final String KEY_CAMPAIGN_TIME = "campaign_time_";

    private static AccountManager instance;

    private String token;
    private UserInfo userInfo;
    private String lastAccount;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Reads the stored state; the application calls it when it starts.
     */
    public synchronized void load() {
        token = PrefUtils.getString(KEY_TOKEN, null);
        lastAccount = PrefUtils.getString(KEY_LAST_ACCOUNT, "");
        userInfo = JsonUtil.fromJson(PrefUtils.getString(KEY_USER, null), UserInfo.class);
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
    }

    public synchronized boolean isLoggedIn() {
        return !TextUtils.isEmpty(token);
    }

    public synchronized String getToken() {
        return token;
    }

    /**
     * The stored profile; an empty one when none is stored.
     */
    public synchronized UserInfo getUserInfo() {
        return userInfo;
    }

    public synchronized String getLastAccount() {
        return lastAccount;
    }

    /**
     * Stores a successful login and tells ACCOUNT_STATE_CHANGED listeners (true).
     */
    public void saveLogin(String account, String token, UserInfo user) {
        synchronized (this) {
            this.lastAccount = account;
            this.token = token;
            this.userInfo = user;
            PrefUtils.putValue(KEY_LAST_ACCOUNT, account);
            PrefUtils.putValue(KEY_TOKEN, token);
            PrefUtils.putValue(KEY_USER, JsonUtil.toJson(user));
        }
        EventBus.getInstance().post(new Event(AccountEvents.ACCOUNT_STATE_CHANGED), true);
    }

    public synchronized void saveUserInfo(UserInfo user) {
        this.userInfo = user;
        PrefUtils.putValue(KEY_USER, JsonUtil.toJson(user));
    }

    /**
     * Clears the token and the profile (the last account stays for the login screen) and tells
     * ACCOUNT_STATE_CHANGED listeners (false).
     */
    public void logout() {
        synchronized (this) {
            token = null;
            userInfo = new UserInfo();
            PrefUtils.remove(KEY_TOKEN);
            PrefUtils.remove(KEY_USER);
        }
        EventBus.getInstance().post(new Event(AccountEvents.ACCOUNT_STATE_CHANGED), false);
    }

    /**
     * The preference key under which the last showing time of a campaign is kept for this user.
     */
    public synchronized String getCampaignTime(String campaignId) {
        return KEY_CAMPAIGN_TIME + userInfo.getUid() + "_" + campaignId;
    }
}
