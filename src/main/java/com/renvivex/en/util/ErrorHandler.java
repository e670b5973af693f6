/*
 * Turns an error code into text for the user and shows it: showError asks getMessage for the text,
 * which maps each known code to its own string resource, and hands the result to ToastUtils.
 */
package com.renvivex.en.util;

import android.content.Context;

import com.renvivex.en.R;

/**
 * Shows the message for a cloud error code as a toast.
 */
public class ErrorHandler {

    /** The request did not reach the server or got no answer. */
    public static final int CODE_NETWORK_ERROR = -1;

    /**
     * Codes the cloud returns in the code field of its JSON envelope; HttpUtil checks
     * CODE_TOKEN_EXPIRED to post TOKEN_EXPIRED, and sets CODE_NETWORK_ERROR itself when a request
     * fails.
     */
    public static final int CODE_TOKEN_EXPIRED = 4054;
    public static final int CODE_CAPTCHA_REQUIRED = 4906;
    public static final int CODE_WRONG_CAPTCHA = 4907;
    public static final int CODE_ACCOUNT_NOT_REGISTERED = 4908;
    public static final int CODE_WRONG_PASSWORD = 4909;
    public static final int CODE_WRONG_SMS_CODE = 4910;
    public static final int CODE_ACCOUNT_REGISTERED = 4911;

    public static void showError(Context context, int code) {
        ToastUtils.show(getMessage(context, code));
    }

    private static String getMessage(Context context, int code) {
        switch (code) {
            case CODE_NETWORK_ERROR:
                return context.getString(R.string.error_network);
            case CODE_TOKEN_EXPIRED:
                return context.getString(R.string.error_token_expired);
            case CODE_CAPTCHA_REQUIRED:
                return context.getString(R.string.error_captcha_required);
            case CODE_WRONG_CAPTCHA:
                return context.getString(R.string.error_wrong_captcha);
            case CODE_ACCOUNT_NOT_REGISTERED:
                return context.getString(R.string.error_account_not_registered);
            case CODE_WRONG_PASSWORD:
                return context.getString(R.string.error_wrong_password);
            case CODE_WRONG_SMS_CODE:
                return context.getString(R.string.error_wrong_sms_code);
            case CODE_ACCOUNT_REGISTERED:
                return context.getString(R.string.error_account_registered);
            default:
                // Any unlisted code, e.g. 5000, gets the error_unknown string with the code as its
                // format argument, so the user still sees which code came back.
                return context.getString(R.string.error_unknown, code);
        }
    }
}
