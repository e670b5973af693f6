/*
 * Sign-in screen: it reads a login type and an optional phone from the launching intent, prefills
 * the account field and shows a hint for the token-invalid types. Tapping login validates both
 * inputs and sends a LOGIN event carrying account, password, captcha key and captcha text. The
 * integer code in the reply goes to handleLoginResult and, on failure, to handleError.
 * Captcha-required or wrong-captcha codes fetch a captcha whose server key is kept in
 * verificationKey; onCaptchaSubmit sends that key back into login. On success the screen opens
 * MainActivity or the profile completion screen and finishes, and a FINISH_LOGIN event also closes
 * it.
 */
package com.renvivex.en.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.AccountManager;
import com.renvivex.en.ConnectManager;
import com.renvivex.en.R;
import com.renvivex.en.activity.BaseActivity2;
import com.renvivex.en.activity.MainActivity;
import com.renvivex.en.dialog.CaptchaDialog;
import com.renvivex.en.dialog.CommonDialog;
import com.renvivex.en.dialog.LoadingDialog;
import com.renvivex.en.dialog.RegisterTipsDialog;
import com.renvivex.en.event.MessageType;
import com.renvivex.en.util.Analytics;
import com.renvivex.en.util.ErrorHandler;
import com.renvivex.en.model.UserInfo;
import com.renvivex.en.model.VerificationCodeDataInfo;
import com.renvivex.en.model.VerificationCodeInfo;
import com.renvivex.en.service.ConnectService;
import com.renvivex.en.view.input.AccountInputView;
import com.renvivex.en.view.input.PasswordInputView;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity2 implements View.OnClickListener, EventListener,
        CommonDialog.CommonDialogListener, CaptchaDialog.CaptchaListener {

    /**
     * Intent extra keys written by start and startClearTask and read back in readIntent.
     */
    private static final String EXTRA_TYPE = "type";

    private static final String EXTRA_PHONE = "phone";

    /**
     * onPasswordWrong compares the counter for equality. So three wrong replies only raise a
     * toast, and the fourth in a row for the same account opens the reset-password dialog.
     */
    private static final int MAX_PASSWORD_ERRORS = 3;

    private TextView loginButton;

    private TextView forgetPasswordView;

    private TextView registerAccountView;

    private TextView invalidTokenView;

    private AccountInputView accountInput;

    private PasswordInputView passwordInput;

    private LoadingDialog loadingDialog;

    /**
     * 验证码Dialog
     */
    private CaptchaDialog captchaDialog;

    /**
     * 验证码server给的key
     */
    private String verificationKey;

    /**
     * One of the TYPE_ constants, or TYPE_LOGIN when the extra is absent; any other value leaves
     * the hint view as the layout set it.
     */
    private int loginType;

    /**
     * Consecutive wrong-password replies for lastAccount; cleared when the account text changes or
     * after the reset dialog is shown.
     */
    private int passwordErrorCount;

    /**
     * Phone from the intent, null when not supplied; fillAccount falls back to the last saved
     * account when it is null or empty.
     */
    private String phone;

    /**
     * Built on first need and reused; its texts and listener are set again each time it is shown.
     */
    private CommonDialog passwordErrorDialog;

    /**
     * 上一次登录的账号，因为前面可以修改手机号，所以需要密码错误次数也要相应的重置
     */
    private String lastAccount;

    public static final int TYPE_LOGIN = 0;

    /**
     * Shows the plain token-invalid hint text.
     */
    public static final int TYPE_TOKEN_INVALID = 1;

    /**
     * Shows a hint whose last four characters are a bold, underlined link to password reset.
     */
    public static final int TYPE_EN_TOKEN_INVALID = 2;

    /**
     * Passes phone through as an extra; a null phone makes the screen prefill the last saved
     * account. Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context, int type, String phone) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_PHONE, phone);
        context.startActivity(intent);
    }

    /**
     * 启动登录界面，并清除堆栈
     */

    public static void startClearTask(Context context, int type) {
        // Clears every activity in the task so this screen becomes its only one. No phone extra is
        // added, so readIntent gets null and the last saved account is prefilled.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FINISH_LOGIN is the only broadcast event this screen listens to; onDestroy unregisters
        // it.
        registerEvents(this, MessageType.FINISH_LOGIN);
        setContentView(R.layout.activity_login);
        // Extras must be read before initViews, since fillAccount and updateInvalidTokenHint use
        // phone and loginType.
        readIntent(getIntent());
        initViews();
        // Each creation of this screen stops ConnectService and turns off ConnectManager's
        // auto-connect.
        stopService(new Intent(this, ConnectService.class));
        ConnectManager.getInstance().setAutoConnect(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reached when the running instance is started again with a new intent. The hint and the
        // prefilled account follow the new extras, while the typed password and the error counter
        // stay as they were.
        super.onNewIntent(intent);
        readIntent(intent);
        updateInvalidTokenHint();
        fillAccount();
    }

    private void readIntent(Intent intent) {
        loginType = intent.getIntExtra(EXTRA_TYPE, TYPE_LOGIN);
        phone = intent.getStringExtra(EXTRA_PHONE);
    }

    private void initViews() {
        loginButton = (TextView) findViewById(R.id.login);
        loginButton.setOnClickListener(this);

        forgetPasswordView = (TextView) findViewById(R.id.forget_password_textView);
        forgetPasswordView.setOnClickListener(this);

        registerAccountView = (TextView) findViewById(R.id.register_account_textView);
        registerAccountView.setOnClickListener(this);

        accountInput = (AccountInputView) findViewById(R.id.account_input_view);
        accountInput.setHintText(R.string.ac_account_input_hint);
        fillAccount();

        passwordInput = (PasswordInputView) findViewById(R.id.password_input_view);
        passwordInput.setHintText(R.string.ac_password_input_hint);
        passwordInput.setType(PasswordInputView.TYPE_LOGIN);

        invalidTokenView = (TextView) findViewById(R.id.tv_login_invalid);
        updateInvalidTokenHint();
    }

    /**
     * 自动填充账号，如果有phone 就用传过来的，否则用上一次登录的
     */
    private void fillAccount() {
        // TextUtils.isEmpty treats null and empty alike, so the empty phone that
        // ModifyUserInfoActivity passes also selects the last saved account.
        if (TextUtils.isEmpty(phone)) {
            accountInput.setContent(AccountManager.getInstance().getLastAccount());
        } else {
            accountInput.setContent(phone);
            // With the account already given, focus moves straight to the password.
            passwordInput.requestInputFocus();
        }
    }

    /**
     * 更新提示信息
     */
    private void updateInvalidTokenHint() {
        switch (loginType) {
            case TYPE_LOGIN:
                invalidTokenView.setVisibility(View.GONE);
                break;
            case TYPE_TOKEN_INVALID:
                invalidTokenView.setText(getString(R.string.login_token_invalid));
                invalidTokenView.setVisibility(View.VISIBLE);
                break;
            case TYPE_EN_TOKEN_INVALID:
                SpannableString span = new SpannableString(getString(R.string.login_en_token_invalid));
                // All three spans cover the last four characters; for a 20-character string that
                // is indices 16 to 20. The string must be at least four characters long, or the
                // negative start makes setSpan throw.
                span.setSpan(new UnderlineSpan(), span.length() - 4, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                span.setSpan(new StyleSpan(Typeface.BOLD), span.length() - 4, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                span.setSpan(new ResetPasswordSpan(), span.length() - 4, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                invalidTokenView.setText(span);
                // Without LinkMovementMethod the TextView would not pass taps on to
                // ResetPasswordSpan.
                invalidTokenView.setMovementMethod(LinkMovementMethod.getInstance());
                invalidTokenView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // A plain login carries no captcha key or text; only onCaptchaSubmit supplies
                // those.
                login(null, null);
                break;
            case R.id.forget_password_textView:
                openResetPassword();
                break;
            case R.id.register_account_textView:
                openRegister();
                break;
        }
    }

    private void openRegister() {
        Analytics.trackEvent("register_start");
        RegisterOrResetPasswordActivity.start(this, RegisterOrResetPasswordActivity.TYPE_REGISTER, null);
    }

    private void openResetPassword() {
        Analytics.trackEvent("reset_start");
        RegisterOrResetPasswordActivity.start(this, RegisterOrResetPasswordActivity.TYPE_RESET_PASSWORD, null);
    }

    private void login(final String verificationKey, String captcha) {
        // Nothing is sent unless both fields validate. Because && short-circuits, the password is
        // not validated when the account fails.
        if (accountInput.validate() && passwordInput.validate()) {
            //如果账号变了，就得重置密码错误次数
            if (!accountInput.getContent().equals(lastAccount)) {
                // On the first login lastAccount is null, so this branch runs and records the
                // account.
                passwordErrorCount = 0;
                lastAccount = accountInput.getContent();
            }
            requestEvent(new Event(MessageType.LOGIN), new EventListener() {
                @Override
                public void onEvent(Event event, Object... data) {
                    // The first value of the reply is the result code: 0 means success, and
                    // anything else goes to handleError.
                    handleLoginResult((Integer) data[0]);
                }
            }, accountInput.getContent(), passwordInput.getContent(), verificationKey, captcha);
            // The loading dialog is shown only when a request was actually sent.
            showLoading();
        }
        // Runs even when validation fails and nothing was sent.
        Analytics.flush();
    }

    private void showLoading() {
        // An earlier dialog is dismissed first, so repeated logins do not stack loading dialogs.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.ac_login_loading));
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterEvents(MessageType.FINISH_LOGIN);
        // Only a captcha dialog that is currently showing is dismissed here.
        if (captchaDialog != null && captchaDialog.isShowing()) {
            captchaDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onEvent(Event event, Object... data) {
        if (event == null || event.getAction() == null) {
            return;
        }
        // Posting FINISH_LOGIN from anywhere that can reach this listener closes the screen.
        if (isEvent(event, MessageType.FINISH_LOGIN)) {
            finish();
        }
    }

    private void handleLoginResult(int code) {
        if (code == 0) {
            // Both dialogs are closed before enterMainOrModify starts the next screen and finishes
            // this one.
            dismissCaptcha();
            dismissLoading();
            enterMainOrModify();
            return;
        }
        handleError(code);
    }

    private void dismissCaptcha() {
        if (captchaDialog != null) {
            captchaDialog.dismiss();
        }
    }

    /**
     * 登录出错
     */
    private void handleError(int code) {
        // The loading dialog is dismissed for every error code before the code-specific handling.
        dismissLoading();
        switch (code) {
            case ErrorHandler.CODE_WRONG_PASSWORD://密码错误
                onPasswordWrong();
                // A wrong password also closes any open captcha dialog.
                dismissCaptcha();
                break;
            case ErrorHandler.CODE_WRONG_CAPTCHA://验证码错误
                // A fresh captcha is fetched and the error is shown; a captcha-required code
                // fetches one without an error message.
                requestVerificationCode();
                ErrorHandler.showError(this, code);
                break;
            case ErrorHandler.CODE_CAPTCHA_REQUIRED://需要输入验证码
                requestVerificationCode();
                break;
            case ErrorHandler.CODE_ACCOUNT_NOT_REGISTERED://账号还未注册
                // An unregistered account gets a dialog that offers to open registration with the
                // typed account.
                showRegisterTips();
                break;
            default:
                ErrorHandler.showError(this, code);
                break;
        }
    }


    private void showRegisterTips() {
        // A new dialog is built on each call.
        RegisterTipsDialog tipsDialog = new RegisterTipsDialog(this);
        tipsDialog.setTitleText(getString(R.string.login_register_tips));
        tipsDialog.setConfirmText(getString(R.string.login_go_to_register));
        tipsDialog.setCancelText(getString(R.string.cancel));
        // The confirm button of this dialog calls onConfirm; here it opens registration
        // with the typed account.
        tipsDialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                RegisterOrResetPasswordActivity.start(LoginActivity.this, RegisterOrResetPasswordActivity.TYPE_REGISTER, accountInput.getContent());
            }

            @Override
            public void onCancel() {

            }
        });
        tipsDialog.show();
    }

    private void requestVerificationCode() {
        // The first value of the reply is a VerificationCodeDataInfo, passed straight to
        // showCaptcha.
        requestEvent(new Event(MessageType.GET_VERIFICATION_CODE), new EventListener() {
            @Override
            public void onEvent(Event event, Object... data) {
                showCaptcha((VerificationCodeDataInfo) data[0]);
            }
        });
    }

    private void showCaptcha(VerificationCodeDataInfo model) {
        // On a failed fetch the error is shown and any existing captcha dialog gets a null
        // captcha; no new key is stored.
        if (model.getCode() != 0) {
            ErrorHandler.showError(this, model.getCode());
            if (captchaDialog != null) {
                captchaDialog.setCaptcha(this, null);
            }
            return;
        }
        VerificationCodeInfo info = model.getData();
        // The key is kept so that the next onCaptchaSubmit sends it along with the typed answer.
        verificationKey = info.getKey();
        // One dialog is created and reused for later captchas; this activity receives its submit
        // and refresh callbacks.
        if (captchaDialog == null) {
            captchaDialog = new CaptchaDialog(this);
            captchaDialog.setListener(this);
        }
        captchaDialog.setCaptcha(this, info.getCaptcha());
        captchaDialog.resetInput();
        captchaDialog.show();
    }

    /**
     * 密码错误
     */
    private void onPasswordWrong() {
        // Trace for one account: wrong replies one to three raise the counter to 1, 2 and 3, each
        // clearing the password field and showing a toast. The fourth finds 3, shows the reset
        // dialog and starts the count again at 0. The password field is not cleared on that path.
        if (passwordErrorCount == MAX_PASSWORD_ERRORS) {
            showPasswordErrorDialog();
            passwordErrorCount = 0;
        } else {
            passwordErrorCount++;
            passwordInput.clearContent();
            ErrorHandler.showError(this, ErrorHandler.CODE_WRONG_PASSWORD);
        }

    }

    private void showPasswordErrorDialog() {
        if (passwordErrorDialog == null) {
            passwordErrorDialog = new CommonDialog(this);
        }
        passwordErrorDialog.setTitleText(getString(R.string.password_error_title));
        passwordErrorDialog.setMessage(getString(R.string.password_error_message));
        passwordErrorDialog.setConfirmText(getString(R.string.reset_password));
        passwordErrorDialog.setCancelText(getString(R.string.cancel));
        // Confirming the dialog calls onConfirm, which opens the reset screen.
        passwordErrorDialog.setListener(this);
        passwordErrorDialog.show();
    }


    private void enterMainOrModify() {
        //用户资料完善了就进入mainActivity，这里说明登录成功，不需要考虑失败的情况
        UserInfo info = AccountManager.getInstance().getUserInfo();
        // MainActivity opens only when both the subject id and the stage id are non-empty;
        // otherwise ModifyUserInfoActivity asks for them.
        if (!TextUtils.isEmpty(info.getSubjectId()) && !TextUtils.isEmpty(info.getStageId())) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            ModifyUserInfoActivity.start(this);
        }
        // This screen closes whichever screen comes next.
        finish();
    }

    @Override
    protected View getContainerView() {
        return findViewById(R.id.container);
    }

    @Override
    public void onConfirm() {
        // Opens password reset with the typed account prefilled. In this class it is set as the
        // listener only on passwordErrorDialog.
        RegisterOrResetPasswordActivity.start(this, RegisterOrResetPasswordActivity.TYPE_RESET_PASSWORD, accountInput.getContent());
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onCaptchaSubmit(String input) {
        // Retries the whole login with the stored key and the typed answer, so account and
        // password are validated and sent again.
        login(verificationKey, input);
    }

    @Override
    public void onRefreshCaptcha() {
        // A refresh fetches a new captcha and key through the same path that an error reply takes.
        requestVerificationCode();
    }

    /**
     * Non-static so it can read the enclosing activity's account field; a tap opens password reset
     * with that account.
     */
    public class ResetPasswordSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            RegisterOrResetPasswordActivity.start(LoginActivity.this, RegisterOrResetPasswordActivity.TYPE_RESET_PASSWORD,
                    accountInput.getContent());
        }


        /**
         * Leaving this empty stops ClickableSpan from applying its default link colour and
         * underline; the underline and bold come from the other two spans.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }
}
