/*
 * Turns the field into an 11-digit phone number input shown as "xxx xxxx xxxx". The constructor
 * limits keys to digits and spaces and caps the text at 13 characters. PhoneTextWatcher, installed
 * by the base class through the getTextWatcher override, rewrites the text after each user edit so
 * that separators sit at indices 3 and 8. getContent strips the spaces again, while validate
 * checks the displayed form.
 */
package com.renvivex.en.view.input;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

import com.renvivex.en.R;
import com.renvivex.en.util.ContentFormatter;
import com.renvivex.en.util.ToastUtils;
import com.renvivex.log.loglib.Logger;

/**
 * 自动拼装手机号的输入框
 * 数字区域可输入:0~9 手机号xxx xxxx xxxx三部分
 */
public class AccountInputView extends ClearableInputView {
    private static final String DIGITS = "1234567890 ";
    /**
     * Eleven digits plus two separators: 3 + 1 + 4 + 1 + 4 = 13.
     */
    private static final int MAX_LENGTH = 13;

    public AccountInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        setMaxLength(MAX_LENGTH);
        inputEditText.setKeyListener(DigitsKeyListener.getInstance(DIGITS));
    }

    @Override
    public void setContent(String content) {
        inputEditText.setText(content);
        // content is expected as bare digits, and setText runs the watcher, which adds one
        // separator after 3 digits and a second after 7. The cursor offset therefore grows by the
        // number of separators so that it lands at the end. For example, "13812345678" (11
        // characters) is shown as "138 1234 5678" and the selection goes to 13.
        if(content.length() > 7){
            inputEditText.setSelection(content.length() + 2);
        }else if (content.length() > 3){
            inputEditText.setSelection(content.length() + 1);
        }else {
            inputEditText.setSelection(content.length());
        }
    }

    @Override
    public String getContent() {
        return ContentFormatter.removeSpaces(inputEditText.getText().toString());
    }

    @Override
    public boolean validate() {
        // 检查是否为空
        if (TextUtils.isEmpty(inputEditText.getText())) {
            ToastUtils.show(getContext(), R.string.ac_account_empty_tips);
            showErrorState();
            return false;
        }else{
            // 检查是否为13位（含空格，即11位数字）
            if(inputEditText.getText().length() != MAX_LENGTH ||
                    !inputEditText.getText().toString().startsWith("1")){
                // 不是11位或不是1开头
                ToastUtils.show(getContext(), R.string.ac_account_wrong_format_tips);
                showErrorState();
                return false;
            }
        }
        return true;
    }

    @Override
    protected TextWatcher getTextWatcher() {
        return new PhoneTextWatcher(inputEditText);
    }

    public class PhoneTextWatcher implements TextWatcher {
        private static final String TAG = "PhoneTextWatcher";
        private EditText editText;
        /**
         * Set just before the watcher calls s.replace, which runs all three callbacks again
         * synchronously; the nested afterTextChanged clears it and returns.
         */
        private boolean selfChanging;
        /**
         * changeStart records where the user's edit began and is read by both cursor adjustments.
         * It is not overwritten during self-caused callbacks, so the user's position survives the
         * nested pass.
         */
        private int oldLength,newLength,changeStart;

        public PhoneTextWatcher(EditText editText){
            Logger.d(TAG, "PhoneTextWatcher");
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!selfChanging){
                oldLength = s.length();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!selfChanging) {
                changeStart = start;
                newLength = s.length();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 自身替换文本引起的回调直接忽略
            if (selfChanging) {
                selfChanging = false;
                return;
            }

            int length = s.length();
            Editable numberEditable = new SpannableStringBuilder();
            boolean isLegalNumber = true;
            for (int i = 0; i < length; i++) {
                char c = s.charAt(i);
                if (Character.isDigit(c)) {
                    numberEditable.append(c);
                } else if (c != ' ') {
                    isLegalNumber = false;
                    break;
                }
            }

            if (isLegalNumber && numberEditable.length() > 0) {
                selfChanging = true;


                Editable phoneNumberEditable = insertSpaces(numberEditable);
                // More than 11 digits would format to 14 or more characters. In that case the text
                // is shown as bare digits, e.g. 12 digits stay "123456789012". selfChanging stays
                // true so that the nested callback from replace resets it.
                if(phoneNumberEditable.length() > MAX_LENGTH){ // 限制输入达11位
                    phoneNumberEditable = stripSpaces(s);
                    s.replace(0, s.length(), phoneNumberEditable);
                }else{ // 输入位数在11位以内
                    // No replace happens when the text is already correctly spaced, so the flag
                    // must be cleared here, or the next real edit would be ignored.
                    if(phoneNumberEditable.toString().equals(s.toString())){ // 正常显示，没有空格变化，什么都不做
                        selfChanging = false;
                    }else{ // 空格变化
                        s.replace(0, s.length(), phoneNumberEditable);
                        adjustCursorAfterInsert();
                    }
                }
            } else {
                // Reached when there are no digits or an unexpected character was found. Only
                // spaces are removed, e.g. a lone " " left after deleting becomes "". Text without
                // any space is left as it is.
                Editable phoneNumberEditable = stripSpaces(s);
                if (s.length() > 0 && phoneNumberEditable.length() < s.length()) {
                    selfChanging = true;
                    s.replace(0, s.length(), phoneNumberEditable);
                    adjustCursorAfterDelete();
                }
            }
            updateClearButton(s);
        }

        private void adjustCursorAfterInsert() {
            // Indices 3 and 8 hold the separators in the formatted text. When an edit starts there
            // with the cursor after it, a separator now stands before the typed digit, so the
            // cursor is moved one place further. For example, typing after "138" starts at 3 and
            // becomes "138 1".
            if((changeStart == 3 || changeStart == 8) && changeStart < editText.getSelectionEnd()){
                setCursorPosition(editText.getSelectionEnd() + 1);
            }
        }

        /**
         * A shifted position past the end is clamped to the text length, and any exception from
         * setSelection is logged instead of thrown.
         */
        private void setCursorPosition(int position) {
            try {
                int length = editText.getText().length();
                if(position > length){
                    position = length;
                }
                editText.setSelection(position);
            } catch (Exception e) {
                Logger.error(TAG, "PhoneTextWatcher", e);
            }
        }

        private void adjustCursorAfterDelete() {
            if((changeStart == 3 && changeStart <= editText.getSelectionEnd()) ||
                    (changeStart == 8 && changeStart <= editText.getSelectionEnd() + 1)){
                setCursorPosition(editText.getSelectionEnd() + 1);
            }
        }


        /**
         * Puts a space before the digits at indices 3 and 7, so "1381" becomes "138 1" and
         * "13812345678" becomes "138 1234 5678".
         */
        private Editable insertSpaces(Editable editable) {
            Editable newEditable = new SpannableStringBuilder();
            char seperator=' ';

            for (int i = 0; i < editable.length(); i++) {
                char c = editable.charAt(i);
                if (i == 3 || i == 7) {
                    newEditable.append(seperator);
                }
                newEditable.append(c);
            }
            return newEditable;
        }

        private Editable stripSpaces(Editable editable) {
            Editable newEditable = new SpannableStringBuilder();
            for (int i = 0; i<editable.length(); i++) {
                char c = editable.charAt(i);
                if (c != ' ') {
                    newEditable.append(c);
                }
            }
            return newEditable;
        }

    }


}
