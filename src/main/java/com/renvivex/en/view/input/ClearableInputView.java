/*
 * Wraps a LoginEditText with a clear button and a divider image that reflects focus and error
 * state. Subclasses change behaviour by overriding getTextWatcher, validate, getContent and
 * onFocusChange. Views are found by id in the constructor, and the watcher from getTextWatcher is
 * attached there, before any subclass constructor body runs. The clear button is visible only
 * while the field has focus and getContent() is non-empty. updateClearButton keeps this in step on
 * text changes, and onFocusChange does so on focus changes.
 */
package com.renvivex.en.view.input;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvivex.en.R;

/**
 * 内容带有清除指示符的输入框
 */
public class ClearableInputView extends BaseView implements View.OnClickListener,View.OnFocusChangeListener {
    protected LoginEditText inputEditText;
    protected ImageView clearButton;
    protected ImageView divider;
    protected TextWatcher textWatcher;
    protected ViewGroup container;

    public ClearableInputView(Context context) {
        this(context, null, 0);
    }

    public ClearableInputView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearableInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This private initViews runs before each subclass's own private initViews, so subclasses
        // can rely on container, inputEditText and the other fields already being set.
        initViews();
    }

    private void initViews() {
        // 输入框及周围容器初始化
        container = (ViewGroup) findViewById(R.id.container);
        clearButton = (ImageView) findViewById(R.id.clear_text_button);
        clearButton.setOnClickListener(this);
        inputEditText = (LoginEditText) findViewById(R.id.input_editText);
        // inputEditText is assigned first because an override may use it; AccountInputView, for
        // example, passes it to its watcher. A null result attaches no watcher.
        textWatcher = getTextWatcher();
        if (textWatcher != null) {
            inputEditText.addTextChangedListener(textWatcher);
        }
        inputEditText.setOnFocusChangeListener(this);
        // 分割线初始化
        divider = (ImageView) findViewById(R.id.divider);
    }

    @Override
    protected View getInputView() {
        return inputEditText;
    }


    @Override
    public String getContent() {
        // Surrounding whitespace is dropped, so text of only spaces counts as empty for the clear
        // button.
        return inputEditText.getText().toString().trim();
    }

    public void setContent(String str) {
        inputEditText.setText(str);
        inputEditText.setSelection(str.length());
    }


    public boolean validate() {
        return true;
    }

    public void setMaxLength(int length) {
        // Replaces every filter already on the field with a single length cap.
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void addTextWatcher(TextWatcher watcher) {
        inputEditText.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_text_button:
                // Clearing goes through setText, so the attached watcher runs and hides the button
                // again.
                inputEditText.setText("");
                break;
        }
    }

    public void setCustomInputType(int inputType) {
        inputEditText.setCustomInputType(inputType);
    }

    public void clearText() {
        inputEditText.setText("");
    }


    public void setHintText(int hintRes) {
        inputEditText.setHint(hintRes);
    }

    public void setHintText(String hint) {
        inputEditText.setHint(hint);
    }

    public void setSelection(int start) {
        inputEditText.setSelection(start);
    }

    public void setImeOptions(int imeOptions) {
        inputEditText.setImeOptions(imeOptions);
    }

    public void makeSingleLine() {
        inputEditText.setSingleLine();
    }

    /**
     * The default watcher only refreshes the clear button after each edit.
     */
    protected TextWatcher getTextWatcher() {
        return new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton(s);
            }
        };
    }

    /**
     * INVISIBLE keeps the button's space so the layout doesn't shift. Like onFocusChange, it shows
     * the button only while focused with non-empty getContent().
     */
    public void updateClearButton(Editable editable){
        if (TextUtils.isEmpty(getContent()) || !inputEditText.hasFocus()) {
            clearButton.setVisibility(INVISIBLE);
        } else {
            clearButton.setVisibility(VISIBLE);
        }
    }

    public void showErrorState(){
        // The red divider stays until the next focus change repaints it.
        divider.setImageResource(R.color.red);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            divider.setImageResource(R.color.green);
            if (!TextUtils.isEmpty(getContent())) {
                clearButton.setVisibility(VISIBLE);
            } else {
                clearButton.setVisibility(INVISIBLE);
            }
        } else {
            divider.setImageResource(R.color.white_dd);
            clearButton.setVisibility(INVISIBLE);
        }
    }
}
