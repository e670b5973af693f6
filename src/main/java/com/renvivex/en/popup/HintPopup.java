/*
 * Shows a tappable hint bubble just above an anchor view. A tap on the bubble dismisses the popup
 * first and then forwards the tapped view to the listener, if one is set; a touch outside also
 * closes it.
 */
package com.renvivex.en.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvivex.en.R;

/**
 * Suggests the fluent clarity when the camera stream stalls; tapping the hint closes it and goes
 * to the click listener.
 */
public class HintPopup extends PopupWindow {

    private View.OnClickListener clickListener;

    public HintPopup(Context context) {
        super(context);
        TextView hintView = new TextView(context);
        hintView.setText(R.string.teach_clarity_hint);
        hintView.setTextColor(context.getResources().getColor(R.color.white));
        hintView.setBackgroundResource(R.drawable.teach_bg_overlay);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.teach_overlay_padding);
        hintView.setPadding(padding, padding, padding, padding);
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        setContentView(hintView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Shows the hint above the anchor.
     */
    public void show(View anchor) {
        // Returns early so a visible hint is not shown again or moved.
        if (isShowing()) {
            return;
        }
        // Measures the text first, so its height is known before the popup has ever been laid out.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // A drop-down sits below the anchor's bottom edge; moving up by the anchor's height plus
        // the hint's height puts the hint's bottom on the anchor's top, e.g. anchor 40 px and hint
        // 30 px give a y offset of -70.
        showAsDropDown(anchor, 0, -anchor.getHeight() - getContentView().getMeasuredHeight());
    }
}
