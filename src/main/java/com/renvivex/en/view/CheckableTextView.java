/*
 * Switches between two texts from layout attributes each time it is clicked, then reports the new
 * state to an optional OnCheckListener. The view registers itself as its own click listener, so an
 * outside setOnClickListener call replaces it and ends the toggling. There is no setter for the
 * state: after the starting value from ctvChecked, only clicks change it.
 */
package com.renvivex.en.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renvivex.en.R;
import com.renvivex.en.listener.OnCheckListener;

/**
 * 点击可切换显示字符的文字控件，不需要外界传入点击事件的监听器。
 */
public class CheckableTextView extends TextView implements View.OnClickListener {
    private String uncheckedText; // 未选中时显示的文字
    private String checkedText; // 选中时显示的文字
    private boolean checked; // 默认为未选中
    private OnCheckListener checkListener;

    public CheckableTextView(Context context) {
        this(context, null, 0);
    }

    public CheckableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Registered before the attributes are read, so the toggle works even when the view is
        // created without attributes.
        setOnClickListener(this);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CheckableTextView);
        // A missing string yields null and shows empty text.
        uncheckedText = ta.getString(R.styleable.CheckableTextView_ctvUncheckedText);
        checkedText = ta.getString(R.styleable.CheckableTextView_ctvCheckedText);
        checked = ta.getBoolean(R.styleable.CheckableTextView_ctvChecked, false);
        ta.recycle();

        // Applies the starting text at once, so the first frame already matches ctvChecked.
        updateText();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onClick(View v) {
        // The state flips and the text updates before the listener is told, so the callback sees
        // the new value.
        this.checked = !this.checked;
        updateText();

        if (checkListener != null) {
            checkListener.onCheckChanged(this, checked);
        }
    }

    private void updateText() {
        if (checked) {
            setText(checkedText);
        } else {
            setText(uncheckedText);
        }
    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.checkListener = listener;
    }
}
