package com.renvivex.en.dialog;

import android.content.Context;

/**
 * 账号未注册提示框：a CommonDialog with a title, a go-to-register (confirm) button and a cancel
 * button.
 */
public class RegisterTipsDialog extends CommonDialog {

    public RegisterTipsDialog(Context context) {
        super(context);
    }
}
