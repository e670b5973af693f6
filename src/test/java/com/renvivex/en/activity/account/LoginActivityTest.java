/*
 * Tests LoginActivity against the local cloud server, whose seeded account can log in and whose
 * error codes steer the screen into different branches. Each test starts the server and a fresh
 * login screen. Helpers fill the account and password views and press login, and the test polls
 * with waitFor because replies arrive asynchronously. The second test relies on server state
 * carried from step to step: wrong passwords add up until the fourth brings the reset dialog, and
 * after that the server demands a captcha. The captcha answer is read back from the server by the
 * last key it issued.
 */
package com.renvivex.en.activity.account;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;

import com.renvivex.en.AccountManager;
import com.renvivex.en.R;
import com.renvivex.en.TestCloud;
import com.renvivex.en.activity.MainActivity;
import com.renvivex.en.dialog.CaptchaDialog;
import com.renvivex.en.dialog.RegisterTipsDialog;
import com.renvivex.en.view.input.AccountInputView;
import com.renvivex.en.view.input.PasswordInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private CloudServer cloud;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
        // The activity is built only after the server is up.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void loginStoresTheSessionAndOpensMain() throws Exception {
        // A text password field, so the keyboard comes up for it.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password().getInputType());
        login(CloudServer.SEEDED_PHONE, CloudServer.SEEDED_PASSWORD);
        // Finishing is the signal that login completed; the started activity and the stored
        // session are checked only afterwards.
        TestCloud.waitFor(() -> activity.isFinishing());

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals("王老师", AccountManager.getInstance().getUserInfo().getNickName());
    }

    @Test
    public void cloudCodesAndInputChecksReachTheirBranches() throws Exception {
        // A malformed account is refused before anything is sent.
        login("2380000000", CloudServer.SEEDED_PASSWORD);
        assertEquals(activity.getString(R.string.ac_account_wrong_format_tips), ShadowToast.getTextOfLatestToast());
        // Not even a loading dialog was shown, which shows no request was made.
        assertNull(ShadowDialog.getLatestDialog());

        // 4908: an unknown account offers registration with the typed account.
        login("13900000000", CloudServer.SEEDED_PASSWORD);
        // The instanceof check skips the loading dialog that comes first.
        TestCloud.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RegisterTipsDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterOrResetPasswordActivity.class.getName(), register.getComponent().getClassName());
        // The typed account is handed to the register screen under "phone".
        assertEquals("13900000000", register.getStringExtra("phone"));

        // 4909: three wrong passwords are toasted with the field cleared, the fourth brings the
        // reset-password dialog.
        for (int i = 0; i < 3; i++) {
            login(CloudServer.SEEDED_PHONE, "wrong-password");
            // The cleared field marks that each reply has landed, and only then is the toast
            // checked.
            TestCloud.waitFor(() -> password().getText().length() == 0);
            assertEquals(activity.getString(R.string.error_wrong_password), ShadowToast.getTextOfLatestToast());
        }
        // Remembering the latest dialog lets the wait below tell a newly shown dialog from the old
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        login(CloudServer.SEEDED_PHONE, "wrong-password");
        // The loading dialog comes first, then the reset-password dialog.
        TestCloud.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Confirming opens RegisterOrResetPasswordActivity, the same screen used for registration.
        assertEquals(RegisterOrResetPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // 4906: the cloud now wants a captcha, which the captcha dialog shows.
        login(CloudServer.SEEDED_PHONE, CloudServer.SEEDED_PASSWORD);
        // Requiring isShowing waits until the dialog is on screen, not merely created.
        TestCloud.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CaptchaDialog
                && ShadowDialog.getLatestDialog().isShowing());
        CaptchaDialog captcha = (CaptchaDialog) ShadowDialog.getLatestDialog();
        // Keeps the current drawable so a reloaded captcha can be detected by reference.
        Object firstImage = captchaImage(captcha);

        // 4907: a wrong captcha brings a new one and the error.
        submitCaptcha(captcha, "wrong");
        // A new captcha replaces the drawable object, so a reference comparison shows that it
        // reloaded.
        TestCloud.waitFor(() -> captchaImage(captcha) != firstImage);
        assertEquals(activity.getString(R.string.error_wrong_captcha), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The right answer is taken from the server for the key it issued last, so this login
        // succeeds.
        submitCaptcha(captcha, cloud.getCaptchaText(cloud.getLastCaptchaKey()));
        TestCloud.waitFor(() -> activity.isFinishing());
        assertTrue(AccountManager.getInstance().isLoggedIn());
    }

    private static Object captchaImage(CaptchaDialog dialog) {
        return ((ImageView) dialog.findViewById(R.id.verification_code_imageView)).getDrawable();
    }

    private void submitCaptcha(CaptchaDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.dialog_verification_code_view).findViewById(R.id.input_editText)).setText(text);
        dialog.findViewById(R.id.dialog_confirm).performClick();
    }

    private EditText password() {
        // The password view wraps an EditText; its input type and its clearing are checked through
        // this helper.
        return (EditText) activity.findViewById(R.id.password_input_view).findViewById(R.id.input_editText);
    }

    private void login(String account, String password) {
        ((AccountInputView) activity.findViewById(R.id.account_input_view)).setContent(account);
        ((PasswordInputView) activity.findViewById(R.id.password_input_view)).setContent(password);
        // Returns right after the click, so callers wait for the outcome themselves.
        activity.findViewById(R.id.login).performClick();
    }
}
