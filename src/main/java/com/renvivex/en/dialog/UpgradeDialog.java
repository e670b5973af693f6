/*
 * Shows upgrade notes in a scrollable text view with update and cancel buttons. Update always
 * opens UpdateManager's download address with ACTION_VIEW and, for a normal update, then
 * dismisses. A forced update hides cancel and its divider and turns off back-key cancelling.
 */
package com.renvivex.en.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.renvivex.en.R;
import com.renvivex.en.update.UpdateManager;

/**
 * 版本更新框：shows what the new version brings; update opens the download address in the
 * browser. A forced update has no cancel button and cannot be dismissed, so it stays after
 * update is tapped.
 */
public class UpgradeDialog extends Dialog implements View.OnClickListener {

    private boolean forceUpdate;
    private TextView contentView;
    private TextView confirmButton;
    private TextView cancelButton;

    public UpgradeDialog(Context context, boolean forceUpdate) {
        super(context, R.style.AppDialog);
        this.forceUpdate = forceUpdate;
        setContentView(R.layout.dialog_upgrade);
        contentView = (TextView) findViewById(R.id.dialog_message);
        // ScrollingMovementMethod lets long notes scroll within the text view's bounds.
        contentView.setMovementMethod(new ScrollingMovementMethod());
        confirmButton = (TextView) findViewById(R.id.dialog_confirm);
        cancelButton = (TextView) findViewById(R.id.dialog_cancel);
        confirmButton.setText(R.string.dialog_upgrade_confirm);
        cancelButton.setText(R.string.dialog_upgrade_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        if (forceUpdate) {
            cancelButton.setVisibility(View.GONE);
            findViewById(R.id.dialog_button_divider).setVisibility(View.GONE);
            setCancelable(false);
        }
        // Outside touches never close the dialog, forced update or not.
        setCanceledOnTouchOutside(false);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // The download address is read when the button is tapped, not when the dialog is
            // built.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UpdateManager.getInstance().getDownloadUrl()));
            getContext().startActivity(intent);
            if (!forceUpdate) {
                dismiss();
            }
        } else if (v == cancelButton) {
            dismiss();
        }
    }
}
