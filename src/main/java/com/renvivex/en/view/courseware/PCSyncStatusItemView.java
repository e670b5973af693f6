/*
 * Shows one sync line whose text comes from a UserDefinedEllipsizeTextView fed the content, file
 * size and progress, plus an optional button picked by state. updateStatus inflates a fresh button
 * layout for the start and select states and hides the container for the hidden state. Click
 * listeners are kept per state. The listener for the current state is attached to the button's
 * parent, the container, which gets a tappable background when a listener exists and plain white
 * otherwise.
 */
package com.renvivex.en.view.courseware;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renvivex.en.R;
import com.renvivex.en.view.UserDefinedEllipsizeTextView;

public class PCSyncStatusItemView extends LinearLayout {

    private FrameLayout buttonContainer;
    private View button;
    private int state = STATE_HIDDEN;
    public static final int STATE_HIDDEN = 0;
    public static final int STATE_START = 1;
    public static final int STATE_SELECT = 2;

    /**
     * Listeners keyed by the STATE_ constants; a state with no entry yields null.
     */
    private SparseArray<OnClickListener> clickListeners;

    public PCSyncStatusItemView(Context context) {
        this(context, null);
    }

    public PCSyncStatusItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PCSyncStatusItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        clickListeners = new SparseArray<>();
    }

    private void initView(Context context) {
        inflate(context, R.layout.item_pc_sync_status, this);
        setOrientation(VERTICAL);
        buttonContainer = (FrameLayout) findViewById(R.id.button_container);
    }

    public void updateStatus(String content, int fileSize, int progress, int state) {
        ((UserDefinedEllipsizeTextView) findViewById(R.id.content)).setEllipsizeText(content, fileSize, progress);
        this.state = state;
        // A value other than the three constants still gets stored but changes neither the
        // container nor the button, so the previous ones stay.
        switch (state) {
            case STATE_HIDDEN:
                buttonContainer.setVisibility(GONE);
                break;
            case STATE_START:
                buttonContainer.setVisibility(VISIBLE);
                setButton(R.layout.btn_start_course_ware);
                break;
            case STATE_SELECT:
                buttonContainer.setVisibility(VISIBLE);
                setButton(R.layout.btn_select_course_ware);
                break;
        }
        // button stays null until a start or select state first inflates one. After that it is
        // kept, so the hidden state still updates the old button's container listener.
        if (button != null) {
            if (clickListeners.get(state) == null) {
                ((View) button.getParent()).setBackgroundColor(Color.WHITE);
            } else {
                ((View) button.getParent()).setBackgroundResource(R.drawable.bg_item);
            }
            ((View) button.getParent()).setOnClickListener(clickListeners.get(state));
        }
    }

    public void setOnStateClickListener(OnClickListener listener, int state) {
        // append replaces any earlier listener for the same state. The background is refreshed
        // only by the next updateStatus, and a null listener does not detach the one already
        // attached.
        clickListeners.append(state, listener);
        if (this.state == state && button != null && listener != null) {
            ((View) button.getParent()).setOnClickListener(listener);
        }
    }

    private void setButton(@LayoutRes int res) {
        buttonContainer.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // Inflated without a root so the centered wrap-content params set below are the ones used.
        // The previous button was removed above, so only one is shown.
        View view = LayoutInflater.from(getContext()).inflate(res, null);
        view.setLayoutParams(params);
        button = view;
        buttonContainer.addView(view);
    }
}
