/*
 * Extends the clearable input with an optional focus callback, setters for container size and
 * padding, and a length cap combined with a filter that rejects input matching a fixed pattern.
 * onFocusChange keeps the base divider and clear-button handling and then notifies the listener.
 */
package com.renvivex.en.view.input;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;

import com.renvivex.en.App;
import com.renvivex.en.R;
import com.renvivex.en.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 带焦点变化回调、过滤非法字符的自定义输入框
 */
public class CustomInputView extends ClearableInputView {

    private OnInputFocusChangeListener focusListener;

    public void setOnInputFocusChangeListener(OnInputFocusChangeListener listener) {
        this.focusListener = listener;
    }
    public CustomInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContainerPadding(int left, int top, int right, int bottom) {
        container.setPadding(left, top, right, bottom);
    }

    @Override
    public void setMaxLength(int length){
        // Returning "" drops the whole inserted chunk if any character in it matches the pattern;
        // for example, pasting "a/b" inserts nothing and shows a toast. Returning null keeps the
        // source unchanged.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // 过滤路径非法字符及emoji
                String emoji = "[\\\\/:*?<>|\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
                Pattern pattern = Pattern.compile(emoji);
                Matcher matcher = pattern.matcher(source.toString());
                if (matcher.find()) {
                    ToastUtils.show(App.getContext(), R.string.dialog_input_error_tips);
                    return "";
                }
                return null;
            }
        };
        // Both filters are installed together, because the base setMaxLength would leave only the
        // length cap.
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length), inputFilter});
    }

    public void setContainerHeight(int height) {
        container.getLayoutParams().height = height;
        container.requestLayout();
    }

    public void setSelectAllOnFocus(Boolean selected) {
        inputEditText.setSelectAllOnFocus(selected);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Base handling runs first, so the divider and clear button are updated before the
        // listener hears of the change.
        super.onFocusChange(v, hasFocus);
        if(focusListener != null){
            focusListener.onInputFocusChanged(hasFocus);
        }
    }

    public interface OnInputFocusChangeListener {
        void onInputFocusChanged(boolean isFocused);
    }

}
