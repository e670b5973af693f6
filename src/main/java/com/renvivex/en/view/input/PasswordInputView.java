/*
 * Password field of at most 16 characters, with an image button appended to the container that
 * switches between masked and plain display. The current mode is stored as a string tag on the
 * EditText, and onClick reads that tag to choose the next mode. Each toggle also sends an
 * analytics event labelled by the value given to setType. validate requires non-empty text of at
 * least six characters after trimming.
 */
package com.renvivex.en.view.input;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvivex.en.R;
import com.renvivex.en.util.Analytics;
import com.renvivex.en.util.ToastUtils;

/**
 * 密码输入框，可切换密码的显示与隐藏
 */
public class PasswordInputView extends ClearableInputView {
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_REGISTER = 2;
    public static final int TYPE_RESET_PASSWORD = 3;
    // 最少6位 最多16位
    private static final int MAX_LENGTH = 16;
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final String TAG_HIDE = "hide";
    private static final String TAG_SHOW = "show";
    private ImageView toggleButton;
    /**
     * Stays 0 unless setType is called, and trackPasswordPosition treats 0 like TYPE_LOGIN.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }


    public PasswordInputView(Context context) {
        this(context, null, 0);
    }

    public PasswordInputView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setMaxLength(MAX_LENGTH);
        // 输入框显示密码按钮
        toggleButton = new ImageView(context);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        toggleButton.setLayoutParams(lParams);
        toggleButton.setId(View.generateViewId());

        toggleButton.setOnClickListener(this);
        toggleButton.setPadding(context.getResources().getDimensionPixelSize(R.dimen.input_clean_padding_left),
                0, 0, 0);
        toggleButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        container.addView(toggleButton);
        // The password variation together with the transformation set by hidePassword below makes
        // the field start masked.
        inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        hidePassword();
    }


    public void setPasswordVisible(boolean isVisible) {
        if (isVisible) {
            showPassword();
        } else {
            hidePassword();
        }
    }

    private void showPassword() {
        toggleButton.setImageResource(R.drawable.icon_password_show);
        inputEditText.setTag(TAG_SHOW);
        // The cursor is saved and restored because swapping the transformation method can move the
        // selection.
        int position = inputEditText.getSelectionStart();
        inputEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        inputEditText.setSelection(position);
    }

    private void hidePassword() {
        toggleButton.setImageResource(R.drawable.icon_password_hide);
        inputEditText.setTag(TAG_HIDE);
        int position = inputEditText.getSelectionStart();
        inputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        inputEditText.setSelection(position);
    }

    @Override
    public boolean validate() {
        if (TextUtils.isEmpty(inputEditText.getText())) {
            ToastUtils.show(getContext(), R.string.ac_password_empty_tips);
            showErrorState();
            return false;
        }else{
            // Trimming means surrounding spaces do not count; for example, "  abcd  " has 8
            // characters but only 4 after trimming, so it fails.
            if(inputEditText.getText().toString().trim().length() < MIN_PASSWORD_LENGTH){
                ToastUtils.show(getContext(), R.string.ac_password_error_tips);
                showErrorState();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v == toggleButton){
            if (TAG_SHOW.equals(inputEditText.getTag())) {
                hidePassword();
            } else {
                showPassword();
            }
            // Tracking follows the switch, so every toggle is reported. super.onClick is then
            // called for any view, but it acts only on the clear button's id.
            trackPasswordPosition();
        }
        super.onClick(v);
    }

    private void trackPasswordPosition() {
        String position;
        switch (type) {

            // The default label shares this case, so unknown type values, including the initial 0,
            // are tracked with the login label.
            case TYPE_LOGIN:
            default:
                position = "登录";
                break;
            case TYPE_REGISTER:
                position = "注册";
                break;
            case TYPE_RESET_PASSWORD:
                position = "重置密码";
                break;
        }
        Analytics.trackEvent("general_check_password", "password_position", position);
    }
}
