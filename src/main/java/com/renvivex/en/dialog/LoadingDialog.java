package com.renvivex.en.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renvivex.en.R;

/**
 * 加载中提示框：a spinner with an optional message below it.
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.AppDialog);
        setContentView(R.layout.dialog_loading);
        messageView = (TextView) findViewById(R.id.dialog_message);
        // Back still cancels it; a touch outside does not.
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }
}
