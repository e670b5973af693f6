/*
 * EditText whose setCustomInputType swaps in a key listener that handles keys as plain text while
 * reporting an input type chosen by the caller.
 */
package com.renvivex.en.view.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class LoginEditText extends EditText {

    public LoginEditText(Context context) {
        super(context);
    }

    public LoginEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomInputType(final int inputType) {
        // Uses no automatic capitalization and no auto-text, and overrides only getInputType.
        this.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, false){
            @Override
            public int getInputType() {
                return inputType;
            }
        });
    }
}
