package com.renvivex.en.view.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.en.R;

/**
 * Base of the login input views: an input row (container) above a divider line. Subclasses find
 * the row's views right after this constructor.
 */
public abstract class BaseView extends LinearLayout {

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_base_input_view, this);
    }

    /**
     * The text view the user types into.
     */
    protected abstract View getInputView();

    public abstract String getContent();

    public void clearContent() {
        ((TextView) getInputView()).setText("");
    }

    public void requestInputFocus() {
        getInputView().requestFocus();
    }
}
