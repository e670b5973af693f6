/*
 * Shows one of two drawables according to a checked flag, both taken from layout attributes
 * together with the starting state. Unless cibToggleOnTap is false, the button handles its own
 * clicks: each tap flips the state, swaps the image and then notifies the OnCheckListener.
 * setChecked changes the state and the image without notifying the listener.
 */
package com.renvivex.en.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.renvivex.en.R;
import com.renvivex.en.listener.OnCheckListener;

/**
 * Checkable ImageButton
 */
public class CheckableImageButton extends ImageButton implements View.OnClickListener {

    private Drawable uncheckedDrawable;
    private Drawable checkedDrawable;
    private boolean checked;
    private OnCheckListener checkListener;

    public CheckableImageButton(Context context) {
        this(context, null, 0);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read in every constructor, so a button created in code still gets a click
        // handler and a null image for each state.
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // A missing drawable is null, which clears the image in that state.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CheckableImageButton);
        uncheckedDrawable = ta.getDrawable(R.styleable.CheckableImageButton_cibUncheckedSrc);
        checkedDrawable = ta.getDrawable(R.styleable.CheckableImageButton_cibCheckedSrc);
        checked = ta.getBoolean(R.styleable.CheckableImageButton_cibChecked, false);
        boolean toggleOnTap = ta.getBoolean(R.styleable.CheckableImageButton_cibToggleOnTap, true);

        // With tapping turned off no click listener is set, and the state changes only through
        // setChecked.
        if (toggleOnTap) {
            setOnClickListener(this);
        }
        ta.recycle();

        updateImage();
    }

    /**
     * Changes the image only; the OnCheckListener is not called from here.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        updateImage();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onClick(View v) {
        // The state and image change before the listener runs, so isChecked already returns the
        // new value inside the callback.
        this.checked = !this.checked;
        updateImage();

        if (checkListener != null) {
            checkListener.onCheckChanged(this, checked);
        }
    }

    private void updateImage() {
        if (checked) {
            setImageDrawable(checkedDrawable);
        } else {
            setImageDrawable(uncheckedDrawable);
        }
    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.checkListener = listener;
    }
}
