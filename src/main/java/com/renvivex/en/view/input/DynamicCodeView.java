/*
 * Numeric code input capped at six characters, with a CountDownButton appended to the container
 * after the base views. Clicks on that button go to the OnRefreshDynamicCodeListener. Other
 * clicks, such as on the clear button, fall through to the base handler. The countdown is
 * configured with 60000 ms and 1000 ms, and the two public methods let callers cancel it or cancel
 * it and configure it again.
 */
package com.renvivex.en.view.input;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renvivex.en.R;
import com.renvivex.en.util.ToastUtils;
import com.renvivex.en.view.CountDownButton;

/**
 * 带有倒计时按钮的输入框
 */
public class DynamicCodeView extends ClearableInputView {
    private CountDownButton countDownButton;
    private OnRefreshDynamicCodeListener refreshListener;
    private static final int CODE_LENGTH = 6;
    private static final int INTERVAL_MS = 1000;
    /**
     * 1000 * 60 = 60000 ms, passed to setupCountDown together with INTERVAL_MS.
     */
    private static final int COUNTDOWN_MS = 1000 * 60;


    public void setOnRefreshDynamicCodeListener(OnRefreshDynamicCodeListener listener) {
        this.refreshListener = listener;
    }

    public DynamicCodeView(Context context) {
        this(context, null, 0);
    }

    public DynamicCodeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicCodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        setMaxLength(CODE_LENGTH);
        countDownButton = new CountDownButton(context);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.input_clean_padding_left);
        countDownButton.setLayoutParams(lParams);
        countDownButton.setId(View.generateViewId());

        // This view handles the click itself, so onClick below must tell this button apart from
        // the clear button.
        countDownButton.setOnClickListener(this);
        countDownButton.setTextSize(16);
        countDownButton.setStartHintText(context.getString(R.string.get_verification_code));
        countDownButton.setEndHintText(context.getString(R.string.get_verification_code));
        countDownButton.setCountDownTextResId(R.string.ac_verif_code_timer);
        countDownButton.setupCountDown(COUNTDOWN_MS, INTERVAL_MS);
        countDownButton.setPadding(context.getResources().getDimensionPixelSize(R.dimen.input_clean_padding_left),
                0, 0, 0);
        // addView without an index places the button after the views the layout already holds.
        container.addView(countDownButton);
    }

    public void resetCountDown() {
        countDownButton.cancelCountDown();
    }

    public void restartCountDown() {
        countDownButton.cancelCountDown();
        // Cancelling first and then setting up again gives a fresh configuration with the same
        // 60000 ms and 1000 ms values.
        countDownButton.setupCountDown(COUNTDOWN_MS, INTERVAL_MS);
    }

    @Override
    public boolean validate() {
        // Only emptiness is checked; the six-character cap comes from setMaxLength, and no error
        // state is shown.
        if (TextUtils.isEmpty(inputEditText.getText())) {
            ToastUtils.show(getContext(), R.string.ac_input_dynamic_code_hint);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == countDownButton) {
            if (refreshListener != null) {
                refreshListener.onRefreshDynamicCode();
            }
        } else {
            super.onClick(v);
        }
    }

    public interface OnRefreshDynamicCodeListener {
        void onRefreshDynamicCode();
    }
}
