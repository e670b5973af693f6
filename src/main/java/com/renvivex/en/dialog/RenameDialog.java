package com.renvivex.en.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renvivex.en.R;
import com.renvivex.en.view.input.CustomInputView;

/**
 * 重命名框：a title, an input holding the current name, and cancel/confirm buttons. Confirm
 * hands the typed name to the listener; either button closes the dialog.
 */
public class RenameDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private CustomInputView inputView;
    private TextView positiveButton;
    private TextView negativeButton;
    private RenameListener listener;

    public RenameDialog(Context context) {
        super(context, R.style.AppDialog);
        setContentView(R.layout.dialog_rename);
        titleView = (TextView) findViewById(R.id.dialog_title);
        inputView = (CustomInputView) findViewById(R.id.dialog_input);
        positiveButton = (TextView) findViewById(R.id.dialog_confirm);
        negativeButton = (TextView) findViewById(R.id.dialog_cancel);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        // The whole current name is selected on focus so typing replaces it.
        inputView.setSelectAllOnFocus(true);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    /**
     * Limits the input to length characters (the input view also drops illegal characters).
     */
    public void setMaxLength(int length) {
        inputView.setMaxLength(length);
    }

    public void setInputText(String text) {
        inputView.setContent(text);
    }

    public void setHintText(int hintRes) {
        inputView.setHintText(hintRes);
    }

    public void setNegativeText(String text) {
        negativeButton.setText(text);
    }

    public void setPositiveText(String text) {
        positiveButton.setText(text);
    }

    public void setListener(RenameListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == positiveButton) {
            if (listener != null) {
                listener.onConfirm(inputView.getContent());
            }
        } else if (v == negativeButton) {
            if (listener != null) {
                listener.onCancel();
            }
        }
        dismiss();
    }

    public interface RenameListener {
        void onConfirm(String inputName);

        void onCancel();
    }
}
