package com.renvivex.en.fragment.account;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.R;
import com.renvivex.en.activity.account.LoginActivity;
import com.renvivex.en.activity.account.ModifyUserInfoActivity;
import com.renvivex.en.activity.account.RegisterOrResetPasswordActivity;
import com.renvivex.en.event.MessageType;
import com.renvivex.en.model.HttpBaseInfo;
import com.renvivex.en.util.ErrorHandler;
import com.renvivex.en.view.DefaultTopBar;
import com.renvivex.en.view.input.DynamicCodeView;
import com.renvivex.en.view.input.PasswordInputView;

/**
 * Second step of registering or resetting the password: the SMS code sent to the phone and the
 * new password. The host activity implements InputListener.
 */
public class InputFragment extends Fragment {

    private static final String KEY_TYPE = "key_type";
    private static final String KEY_PHONE = "key_phone";

    private InputListener listener;

    private String phone;

    private TextView phoneTipsView;

    private DynamicCodeView codeView;

    private PasswordInputView passwordView;

    /**
     * @param type  RegisterOrResetPasswordActivity.TYPE_REGISTER or TYPE_RESET_PASSWORD
     * @param phone the phone submitted in the first step
     */
    public static InputFragment newInstance(int type, String phone) {
        InputFragment fragment = new InputFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        args.putString(KEY_PHONE, phone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (InputListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getArguments().getString(KEY_PHONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input, container, false);
        int type = getArguments().getInt(KEY_TYPE);
        boolean resetPassword = type == RegisterOrResetPasswordActivity.TYPE_RESET_PASSWORD;

        DefaultTopBar topBar = (DefaultTopBar) view.findViewById(R.id.input_top_bar);
        topBar.setTitle(resetPassword ? R.string.step_reset_password_title : R.string.step_register_title);
        topBar.setIcBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        phoneTipsView = (TextView) view.findViewById(R.id.input_phone_tips);
        codeView = (DynamicCodeView) view.findViewById(R.id.input_code_view);
        codeView.setHintText(R.string.ac_input_dynamic_code_hint);
        codeView.setOnRefreshDynamicCodeListener(new DynamicCodeView.OnRefreshDynamicCodeListener() {
            @Override
            public void onRefreshDynamicCode() {
                sendCode();
            }
        });
        passwordView = (PasswordInputView) view.findViewById(R.id.input_password_view);
        passwordView.setHintText(R.string.ac_password_input_hint);
        passwordView.setType(resetPassword ? PasswordInputView.TYPE_RESET_PASSWORD
                : PasswordInputView.TYPE_REGISTER);
        view.findViewById(R.id.input_submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        showPhone();
        return view;
    }

    private void showPhone() {
        phoneTipsView.setText(getString(R.string.input_code_sent_to, phone));
    }

    /**
     * Takes a phone changed in the first step. A code typed for the old phone is cleared and its
     * countdown stopped.
     */
    public void updatePhone(String phone) {
        this.phone = phone;
        if (phoneTipsView != null) {
            showPhone();
            codeView.clearText();
            codeView.resetCountDown();
        }
    }

    /**
     * Returns to the phone step.
     */
    public void goBack() {
        listener.backToStepFragment();
    }

    /**
     * Asks the cloud to send an SMS code to the phone; a failure stops the countdown.
     */
    private void sendCode() {
        EventBus.getInstance().request(new Event(MessageType.SEND_SMS_CODE), new EventListener() {
            @Override
            public void onEvent(Event event, Object... args) {
                int code = ((HttpBaseInfo) args[0]).getCode();
                if (code != 0 && isAdded()) {
                    codeView.resetCountDown();
                    ErrorHandler.showError(getActivity(), code);
                }
            }
        }, phone);
    }

    /**
     * Checks the code, then the password; each check shows its own toast when it fails. Then the
     * cloud registers the phone, which logs the new user in and leads to the profile, or resets
     * the password, which leads back to login with the phone filled in.
     */
    private void submit() {
        if (!codeView.validate() || !passwordView.validate()) {
            return;
        }
        final boolean resetPassword = getArguments().getInt(KEY_TYPE) == RegisterOrResetPasswordActivity.TYPE_RESET_PASSWORD;
        EventBus.getInstance().request(new Event(resetPassword ? MessageType.RESET_PASSWORD : MessageType.REGISTER),
                new EventListener() {
                    @Override
                    public void onEvent(Event event, Object... args) {
                        int code = (Integer) args[0];
                        if (!isAdded()) {
                            return;
                        }
                        if (code != 0) {
                            ErrorHandler.showError(getActivity(), code);
                        } else if (resetPassword) {
                            LoginActivity.start(getActivity(), LoginActivity.TYPE_LOGIN, phone);
                            getActivity().finish();
                        } else {
                            EventBus.getInstance().post(new Event(MessageType.FINISH_LOGIN));
                            ModifyUserInfoActivity.start(getActivity());
                            getActivity().finish();
                        }
                    }
                }, phone, codeView.getContent(), passwordView.getContent());
    }

    public interface InputListener {
        /**
         * Leaves this fragment for the phone step.
         */
        void backToStepFragment();
    }
}
