package com.renvivex.en;

import android.text.TextUtils;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.clvlib.event.EventHandler;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.event.AccountEvents;
import com.renvivex.en.event.MessageType;
import com.renvivex.en.event.SessionEvents;
import com.renvivex.en.model.HttpBaseInfo;
import com.renvivex.en.model.LoginDataInfo;
import com.renvivex.en.model.RegisterStateDateInfo;
import com.renvivex.en.model.StageAndSubjectDataInfo;
import com.renvivex.en.model.UserInfo;
import com.renvivex.en.model.VerificationCodeDataInfo;
import com.renvivex.en.model.campaign.Campaign;
import com.renvivex.en.model.campaign.CampaignResponse;
import com.renvivex.en.util.HttpUtil;
import com.renvivex.en.util.JsonUtil;
import com.renvivex.en.util.PrefUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The login state: the session token, the user's profile and the last account typed, kept in the
 * preferences so they survive a restart. Logged in means a non-empty token.
 * It also serves the account requests on the bus, asking the cloud off the main thread.
 */
public class AccountManager implements EventHandler {

    private static final String KEY_TOKEN = "account_token";
    private static final String KEY_USER = "account_user";
    private static final String KEY_LAST_ACCOUNT = "account_last";
    private static final String KEY_CAMPAIGN_TIME = "campaign_time_";

    private static AccountManager instance;

    private String token;
    private UserInfo userInfo;
    private String lastAccount;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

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
        // Logged in again: the link to the PC may come up.
        ConnectManager.getInstance().setAutoConnect(true);
        ConnectManager.getInstance().setLoginRedirecting(false);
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

    @Override
    public void onHandle(final Event event, final EventListener reply, final Object... args) {
        if (event.equals(SessionEvents.TOKEN_EMPTY)) {
            // Without a token the session is over: MainActivity sends the user to log in.
            reply.onEvent(new Event(MessageType.FORCE_LOGOUT));
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (event.equals(SessionEvents.MAIN_CREATED)) {
                    CampaignResponse response = HttpUtil.post("api/campaign", CampaignResponse.class);
                    Campaign campaign = response.getCode() == 0 ? response.getData() : null;
                    reply.onEvent(new Event(SessionEvents.CAMPAIGN_LOADED), campaign != null, campaign);
                } else {
                    reply.onEvent(event, serve(event, args));
                }
            }
        });
    }

    /**
     * LOGIN (account, password, captcha key, captcha) and REGISTER (phone, SMS code, password)
     * store the session on success and answer the code; TOKEN_CHECK answers whether the stored
     * token is valid; MODIFY_USER_INFO (UserInfo) and RESET_PASSWORD (phone, SMS code, password)
     * answer the code; the others answer the cloud's response.
     */
    private Object serve(Event event, Object[] args) {
        if (event.equals(MessageType.LOGIN)) {
            return saveSession((String) args[0], HttpUtil.post("api/login", LoginDataInfo.class,
                    "account", (String) args[0], "password", (String) args[1],
                    "key", (String) args[2], "captcha", (String) args[3]));
        } else if (event.equals(MessageType.REGISTER)) {
            return saveSession((String) args[0], HttpUtil.post("api/register", LoginDataInfo.class,
                    "phone", (String) args[0], "code", (String) args[1], "password", (String) args[2]));
        } else if (event.equals(MessageType.RESET_PASSWORD)) {
            return HttpUtil.post("api/password/reset", HttpBaseInfo.class,
                    "phone", (String) args[0], "code", (String) args[1], "password", (String) args[2]).getCode();
        } else if (event.equals(MessageType.GET_VERIFICATION_CODE)) {
            return HttpUtil.post("api/captcha", VerificationCodeDataInfo.class);
        } else if (event.equals(MessageType.TOKEN_CHECK)) {
            return isLoggedIn() && HttpUtil.post("api/token/check", HttpBaseInfo.class).getCode() == 0;
        } else if (event.equals(MessageType.GET_STAGE_AND_SUBJECT)) {
            return HttpUtil.post("api/stages", StageAndSubjectDataInfo.class);
        } else if (event.equals(MessageType.MODIFY_USER_INFO)) {
            UserInfo user = (UserInfo) args[0];
            return HttpUtil.post("api/user/modify", HttpBaseInfo.class, "nickName", user.getNickName(),
                    "stageId", user.getStageId(), "subjectId", user.getSubjectId()).getCode();
        } else if (event.equals(MessageType.CHECK_REGISTER_STATE)) {
            return HttpUtil.post("api/register/state", RegisterStateDateInfo.class, "phone", (String) args[0]);
        } else if (event.equals(MessageType.SEND_SMS_CODE)) {
            return HttpUtil.post("api/sms/send", HttpBaseInfo.class, "phone", (String) args[0]);
        }
        return null;
    }

    private int saveSession(String account, LoginDataInfo info) {
        if (info.getCode() == 0) {
            saveLogin(account, info.getData().getToken(), info.getData().getUser());
        }
        return info.getCode();
    }

    /**
     * The preference key under which the last showing time of a campaign is kept for this user.
     */
    public synchronized String getCampaignTime(String campaignId) {
        return KEY_CAMPAIGN_TIME + userInfo.getUid() + "_" + campaignId;
    }
}
