/*
 * Shows an error message in a dialog whose single button dismisses it; setMessage only changes the
 * text view.
 */
package com.renvivex.en.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renvivex.en.R;

/**
 * 错误提示框：an error message with one button that closes the dialog.
 */
public class ErrorDialog extends Dialog {

    private TextView messageView;

    public ErrorDialog(Context context) {
        super(context, R.style.AppDialog);
        setContentView(R.layout.dialog_error);
        messageView = (TextView) findViewById(R.id.dialog_message);
        // The confirm view is not kept in a field, because its click listener is all the dialog
        // needs from it.
        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
