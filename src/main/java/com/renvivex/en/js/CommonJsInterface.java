/*
 * A native object exposed to page scripts. Its @JavascriptInterface methods return platform and
 * login details as JSON strings, open native dialogs, and route page messages. init() must supply
 * the Activity and the evaluator before openDialog does anything, because the dialog needs the
 * first to show itself and the second to answer the page. postMessage parses the message,
 * broadcasts id 4001 on the EventBus, and hands every other id to the overridable
 * postMessage(int), which does nothing here.
 */
package com.renvivex.en.js;

import android.app.Activity;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.en.App;
import com.renvivex.en.AccountManager;
import com.renvivex.en.event.MessageType;
import com.renvivex.en.util.JsonUtil;
import com.renvivex.en.util.DialogHelper;
import com.renvivex.en.util.AppUtil;
import com.renvivex.en.model.js.DialogParams;
import com.renvivex.en.model.js.JSMessage;
import com.renvivex.fridayreport.utils.DeviceUtils;
import com.renvivex.log.loglib.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonJsInterface implements Serializable {

    private static final String KEY_SYSTEM = "system";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER = "user";
    private static final String KEY_VERSION = "version";
    private static final String KEY_PROTOCOL_VERSION = "nativeVersion";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_EN_AUTH_TOKEN = "enAuthToken";

    private static final int IGNORE_COURSEWARE = 1;

    /**
     * Taken from the runtime class, so subclasses log under their own names.
     */
    protected String TAG = getClass().getSimpleName();
    private Activity mActivity;
    private CommonJsEvaluater mJsEvaluater;

    public void init(Activity activity, CommonJsEvaluater evaluator) {
        this.mActivity = activity;
        this.mJsEvaluater = evaluator;
    }

    /**
     * Returns a JSON object with the system as "Android-" plus the SDK level, the app version,
     * protocol version 2, the device id and a fixed channel. If put fails, the keys added before
     * the failure are still returned.
     */
    @JavascriptInterface
    public String getPlatform() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_SYSTEM, "Android-" + Build.VERSION.SDK_INT);

            object.put(KEY_VERSION, AppUtil.getVersionName());

            object.put(KEY_PROTOCOL_VERSION, 2);

            object.put(KEY_DEVICE_ID, DeviceUtils.getDeviceId(App.getContext()));

            object.put(KEY_CHANNEL, "xiaomi");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @JavascriptInterface
    public String getUserInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_USER, AccountManager.getInstance().getUserInfo().toJson());
            object.put(KEY_TOKEN, AccountManager.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 弹窗
     */

    @JavascriptInterface
    public void openDialog(String jsonArgs) {
        // Before init() both fields are null, and the call is dropped silently.
        if (mActivity == null || mJsEvaluater == null) {
            return;
        }
        final DialogParams params = JsonUtil.fromJsonByType(jsonArgs, new TypeToken<DialogParams<JsonElement>>() {
        }.getType());
        // Bridge methods run on a WebView background thread, so the dialog is shown on the UI
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showDialog(mActivity, params, mJsEvaluater);
            }
        });
    }

    /**
     * 处理网页消息
     */
    @JavascriptInterface
    public void postMessage(String data) {
        Logger.d(TAG, "postMessage: " + data);
        // A null parse result ends handling here.
        JSMessage msg = JsonUtil.fromJson(data, JSMessage.class);
        if (msg == null) {
            return;
        }
        // Id 4001 becomes an app-wide WEB_MESSAGE_RECEIVED event; every other id goes to the
        // subclass hook.
        if (msg.getId() == 4001) {
            EventBus.getInstance().post(new Event(MessageType.WEB_MESSAGE_RECEIVED));
        } else {
            postMessage(msg.getId());
        }
    }

    /**
     * A hook for subclasses to handle message ids; it does nothing by default.
     */
    protected void postMessage(int id) {

    }

}
