/*
 * Setters store a message, either as a string resource id or as text, plus a button label resource
 * id, and each returns the builder so calls chain; create copies what was set onto a new
 * CommonDialog and returns it without showing it.
 */
package com.renvivex.en.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.renvivex.en.dialog.CommonDialog;

/**
 * Builds a one-button alert in the app's dialog style: a message and a button that closes it.
 */
public class AlertDialogBuilder {

    private Context context;
    private int messageRes;
    private String message;
    private int positiveTextRes;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialogBuilder setMessage(int messageRes) {
        this.messageRes = messageRes;
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textRes) {
        this.positiveTextRes = textRes;
        return this;
    }

    public Dialog create() {
        CommonDialog dialog = new CommonDialog(context);
        // Zero means no resource id was set. A resource message wins over text from
        // setMessage(String), and with neither set the dialog keeps its own message.
        if (messageRes != 0) {
            dialog.setMessage(context.getString(messageRes));
        } else if (message != null) {
            dialog.setMessage(message);
        }
        // With no label set, the dialog keeps its own confirm text.
        if (positiveTextRes != 0) {
            dialog.setConfirmText(context.getString(positiveTextRes));
        }
        return dialog;
    }
}
