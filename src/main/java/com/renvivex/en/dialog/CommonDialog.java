package com.renvivex.en.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.renvivex.en.R;

/**
 * 通用提示框：标题、内容、取消和确定按钮。
 * Every text starts hidden and shows once it is set; a button whose text was never set stays
 * hidden. Either button tells the listener and then dismisses the dialog.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;
    private TextView cancelButton;
    private View buttonDivider;
    private CommonDialogListener listener;

    public CommonDialog(Context context) {
        super(context, R.style.AppDialog);
        setContentView(R.layout.dialog_common);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        confirmButton = (TextView) findViewById(R.id.dialog_confirm);
        cancelButton = (TextView) findViewById(R.id.dialog_cancel);
        buttonDivider = findViewById(R.id.dialog_button_divider);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        updateButtonDivider();
    }

    /**
     * Shows the string in this dialog's own title view.
     */
    @Override
    public void setTitle(int titleId) {
        setTitleText(getContext().getString(titleId));
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows text as the title with the characters from start (inclusive) to end (exclusive) in
     * the highlight colour.
     */
    public void setHighlightTitle(String text, int start, int end) {
        SpannableString title = new SpannableString(text);
        int color = getContext().getResources().getColor(R.color.dialog_title_highlight);
        title.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
        confirmButton.setVisibility(View.VISIBLE);
        updateButtonDivider();
    }

    /**
     * Sets the confirm button's text and text colour, e.g. red for a destructive action.
     */
    public void setPositiveText(String text, int color) {
        confirmButton.setTextColor(color);
        setConfirmText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
        updateButtonDivider();
    }

    public void setListener(CommonDialogListener listener) {
        this.listener = listener;
    }

    /**
     * The line between the buttons shows only while both buttons do.
     */
    private void updateButtonDivider() {
        if (confirmButton.getVisibility() == View.VISIBLE
                && cancelButton.getVisibility() == View.VISIBLE) {
            buttonDivider.setVisibility(View.VISIBLE);
        } else {
            buttonDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (v == cancelButton) {
            if (listener != null) {
                listener.onCancel();
            }
        }
        dismiss();
    }

    public interface CommonDialogListener {
        void onConfirm();

        void onCancel();
    }
}
