/*
 * Tests both modes of RegisterOrResetPasswordActivity against the local cloud: a phone step, then
 * a step for an SMS code and a new password. Registration passes the first step only for an
 * unknown phone, logs the new user in, finishes the login screen and opens ModifyUserInfoActivity.
 * Reset keeps both step fragments across recreation and returns to LoginActivity with the phone.
 * The SMS code is read back from the server after the code button is pressed, and the reset is
 * confirmed by a LOGIN request on the event bus that uses the new password.
 */
package com.renvivex.en.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.en.AccountManager;
import com.renvivex.en.R;
import com.renvivex.en.TestCloud;
import com.renvivex.en.event.MessageType;
import com.renvivex.en.view.input.AccountInputView;
import com.renvivex.en.view.input.ClearableInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterOrResetPasswordActivityTest {

    /**
     * A phone the seeded server does not know, so registering it goes through.
     */
    private static final String NEW_PHONE = "13712345678";

    /**
     * Started fresh in each test, so the new phone is unregistered again.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void registerLogsTheNewUserInAndOpensTheProfile() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register link starts this screen, and its intent is reused to build it in register
        // mode.
        login.findViewById(R.id.register_account_textView).performClick();
        Activity activity = Robolectric.buildActivity(RegisterOrResetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        // The seeded phone is registered already, so registering it stops at the first step.
        submitPhone(activity, CloudServer.SEEDED_PHONE);
        TestCloud.waitFor(() -> activity.getString(R.string.error_account_registered)
                .equals(ShadowToast.getTextOfLatestToast()));
        submitPhone(activity, NEW_PHONE);
        // The code view appearing marks that the second step was added.
        TestCloud.waitFor(() -> activity.findViewById(R.id.input_code_view) != null);

        // Back steps to the phone, and the phone leads on again.
        activity.onBackPressed();
        TestCloud.waitFor(() -> activity.findViewById(R.id.step_phone_input).isShown());
        submitPhone(activity, NEW_PHONE);
        // The code view already exists this time, so its visibility is what changes.
        TestCloud.waitFor(() -> activity.findViewById(R.id.input_code_view).isShown());

        submitCodeAndPassword(activity, NEW_PHONE, "secret123");
        TestCloud.waitFor(() -> activity.isFinishing());
        assertEquals(ModifyUserInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A successful registration also finishes the login screen beneath.
        assertTrue(login.isFinishing());
        assertTrue(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void resetPasswordReturnsToLoginWithThePhone() throws Exception {
        ActivityController<RegisterOrResetPasswordActivity> screen = Robolectric.buildActivity(
                RegisterOrResetPasswordActivity.class, new Intent()
                .putExtra("type", RegisterOrResetPasswordActivity.TYPE_RESET_PASSWORD)).setup();
        submitPhone(screen.get(), CloudServer.SEEDED_PHONE);
        TestCloud.waitFor(() -> screen.get().findViewById(R.id.input_code_view) != null);

        // Recreated, as on a rotation, the screen keeps its two steps, and Back still steps back.
        screen.recreate();
        Activity activity = screen.get();
        activity.onBackPressed();
        TestCloud.waitFor(() -> activity.findViewById(R.id.step_phone_input).isShown());
        assertFalse(activity.isFinishing());
        // Two fragments, the phone step and the code step, are restored after recreation.
        assertEquals(2, activity.getFragmentManager().getFragments().size());
        submitPhone(activity, CloudServer.SEEDED_PHONE);
        TestCloud.waitFor(() -> activity.findViewById(R.id.input_code_view).isShown());
        submitCodeAndPassword(activity, CloudServer.SEEDED_PHONE, "newsecret1");
        TestCloud.waitFor(() -> activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CloudServer.SEEDED_PHONE, next.getStringExtra("phone"));
        // Starts at -2 so the wait below passes only once the callback stores the reply code 0.
        final AtomicInteger code = new AtomicInteger(-2);
        // Logs in through the event bus with the phone, the new password and two null arguments;
        // the callback's first argument is the result code.
        EventBus.getInstance().request(new Event(MessageType.LOGIN),
                (event, args) -> code.set((Integer) args[0]), CloudServer.SEEDED_PHONE, "newsecret1", null, null);
        TestCloud.waitFor(() -> code.get() == 0);
    }

    private static void submitPhone(Activity activity, String phone) {
        ((AccountInputView) activity.findViewById(R.id.step_phone_input)).setContent(phone);
        activity.findViewById(R.id.step_next_button).performClick();
    }

    private void submitCodeAndPassword(Activity activity, String phone, String password) throws Exception {
        ClearableInputView codeView = (ClearableInputView) activity.findViewById(R.id.input_code_view);
        ViewGroup row = (ViewGroup) codeView.findViewById(R.id.container);
        // The send-code control is the last child of the code view's container row.
        row.getChildAt(row.getChildCount() - 1).performClick();
        // The code is sent asynchronously, so the test waits until the server has recorded one for
        // this phone.
        TestCloud.waitFor(() -> cloud.getSmsCode(phone) != null);
        codeView.setContent(cloud.getSmsCode(phone));
        ((ClearableInputView) activity.findViewById(R.id.input_password_view)).setContent(password);
        // Submitting needs both fields filled, so the code is entered before the password and the
        // click.
        activity.findViewById(R.id.input_submit_button).performClick();
    }
}
