package com.renvivex.en.util;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.renvivex.en.dialog.CommonDialog;
import com.renvivex.en.js.CommonJsEvaluater;
import com.renvivex.en.model.js.DialogParams;
import com.renvivex.log.loglib.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows dialogs that a web page asks for.
 */
public class DialogHelper {

    private static final String TAG = "DialogHelper";

    /**
     * Shows a CommonDialog with the page's texts (texts it leaves out keep the dialog's own) and
     * tells the page which button was pressed, with the payload and extra it gave.
     */
    public static void showDialog(Activity activity, final DialogParams<?> params, final CommonJsEvaluater evaluater) {
        final JSONObject payload = toJsonObject(params.getPayload());
        final JSONObject extra = toJsonObject(params.getExtra());
        CommonDialog dialog = new CommonDialog(activity);
        if (!TextUtils.isEmpty(params.getTitle())) {
            dialog.setTitleText(params.getTitle());
        }
        if (!TextUtils.isEmpty(params.getMessage())) {
            dialog.setMessage(params.getMessage());
        }
        if (!TextUtils.isEmpty(params.getConfirmText())) {
            dialog.setConfirmText(params.getConfirmText());
        }
        if (!TextUtils.isEmpty(params.getCancelText())) {
            dialog.setCancelText(params.getCancelText());
        }
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                evaluater.dialogOperation(params.getId(), true, payload, extra);
            }

            @Override
            public void onCancel() {
                evaluater.dialogOperation(params.getId(), false, payload, extra);
            }
        });
        dialog.show();
    }

    /**
     * A JSON object from the page as an org.json object; anything else gives null.
     */
    private static JSONObject toJsonObject(Object value) {
        if (!(value instanceof JsonElement) || !((JsonElement) value).isJsonObject()) {
            return null;
        }
        try {
            return new JSONObject(value.toString());
        } catch (JSONException e) {
            Logger.error(TAG, "cannot convert " + value, e);
            return null;
        }
    }
}
