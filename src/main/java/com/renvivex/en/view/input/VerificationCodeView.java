/*
 * Four-digit numeric input for a verification-code dialog. It inflates a layout holding a code
 * image and a loading indicator into the container. No text watcher is installed and the clear
 * button is hidden, so the base clear-button logic stays unused. Callers load the image through
 * getImageView and toggle the indicator with showProgress and hideProgress.
 */
package com.renvivex.en.view.input;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvivex.en.R;
import com.renvivex.en.util.ToastUtils;

/**
 * 图形验证码Dialog中的输入框
 */
public class VerificationCodeView extends ClearableInputView implements View.OnClickListener {
    private ImageView codeImageView;  // 验证码图片
    private ProgressBar progressBar;
    private static final int CODE_LENGTH = 4;
    private OnVerificationFocusListener focusListener;

    public VerificationCodeView(Context context) {
        this(context, null, 0);
    }

    public VerificationCodeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The size is read in pixels from a dimension resource, so it is applied with
        // COMPLEX_UNIT_PX and is not scaled again.
        inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.size_14));
        setMaxLength(CODE_LENGTH);
        // Inflated without a parent, then added to the container after the container's height is
        // set from a dimension.
        View containerView = inflate(getContext(), R.layout.layout_verification_code, null);  // 验证码显示在容器中
        codeImageView = (ImageView) containerView.findViewById(R.id.verification_code_imageView);
        progressBar = (ProgressBar) containerView.findViewById(R.id.loading_progress);
        container.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.dialog_verification_code_input_height);
        // GONE removes the button from the layout, unlike the INVISIBLE used by updateClearButton,
        // which keeps its space.
        clearButton.setVisibility(GONE);
        container.addView(containerView);
    }

    @Override
    public void addTextWatcher(TextWatcher watcher) {
        inputEditText.addTextChangedListener(watcher);
    }

    public void setOnInputFocusChangeListener(OnVerificationFocusListener listener) {
        this.focusListener = listener;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The base method is not called, so the hidden clear button stays GONE through focus
        // changes; only the divider and the listener react.
        if (hasFocus) {
            divider.setImageResource(R.color.green);
        } else {
            divider.setImageResource(R.color.white_dd);
        }
        if (focusListener != null) {
            focusListener.onVerificationFocusChanged(hasFocus);
        }
    }

    @Override
    protected TextWatcher getTextWatcher() {
        // Returning null makes the base constructor skip attaching a watcher, so text edits never
        // run updateClearButton.
        return null;
    }

    @Override
    public boolean validate() {
        // Only emptiness is checked; the four-character cap comes from setMaxLength.
        if (TextUtils.isEmpty(inputEditText.getText())) {
            ToastUtils.show(getContext(), R.string.ac_input_verification_hint);
            return false;
        }
        return true;
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    public ImageView getImageView() {
        return codeImageView;
    }

    public interface OnVerificationFocusListener {
        void onVerificationFocusChanged(boolean isFocused);
    }
}
