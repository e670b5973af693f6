package com.renvivex.en.fragment.account;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.R;
import com.renvivex.en.activity.account.RegisterOrResetPasswordActivity;
import com.renvivex.en.event.MessageType;
import com.renvivex.en.model.RegisterStateDateInfo;
import com.renvivex.en.util.ErrorHandler;
import com.renvivex.en.view.DefaultTopBar;
import com.renvivex.en.view.input.AccountInputView;

/**
 * First step of registering or resetting the password: takes the phone number. The host activity
 * implements StepListener.
 */
public class StepFragment extends Fragment {

    private static final String KEY_TYPE = "key_type";
    private static final String KEY_PHONE = "key_phone";

    private StepListener listener;

    private AccountInputView phoneInput;

    /**
     * The phone last handed to the listener; null before the first submit.
     */
    private String submittedPhone;

    /**
     * @param type  RegisterOrResetPasswordActivity.TYPE_REGISTER or TYPE_RESET_PASSWORD
     * @param phone filled into the input when not empty; may be null
     */
    public static StepFragment newInstance(int type, String phone) {
        StepFragment fragment = new StepFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        args.putString(KEY_PHONE, phone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (StepListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_step, container, false);
        int type = getArguments().getInt(KEY_TYPE);
        String phone = getArguments().getString(KEY_PHONE);

        DefaultTopBar topBar = (DefaultTopBar) view.findViewById(R.id.step_top_bar);
        topBar.setTitle(type == RegisterOrResetPasswordActivity.TYPE_RESET_PASSWORD
                ? R.string.step_reset_password_title : R.string.step_register_title);
        topBar.setIcBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFinish();
            }
        });

        phoneInput = (AccountInputView) view.findViewById(R.id.step_phone_input);
        phoneInput.setHintText(R.string.ac_account_input_hint);
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setContent(phone);
        }
        view.findViewById(R.id.step_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPhone();
            }
        });
        return view;
    }

    /**
     * Asks the cloud whether the phone is registered: registering needs a new number, resetting
     * the password a known one.
     */
    private void submitPhone() {
        // validate shows its own toast and error state.
        if (!phoneInput.validate()) {
            return;
        }
        final String phone = phoneInput.getContent();
        final boolean register = getArguments().getInt(KEY_TYPE) != RegisterOrResetPasswordActivity.TYPE_RESET_PASSWORD;
        EventBus.getInstance().request(new Event(MessageType.CHECK_REGISTER_STATE), new EventListener() {
            @Override
            public void onEvent(Event event, Object... args) {
                RegisterStateDateInfo state = (RegisterStateDateInfo) args[0];
                if (!isAdded()) {
                    return;
                }
                if (state.getCode() != 0) {
                    ErrorHandler.showError(getActivity(), state.getCode());
                } else if (register && state.getData().isUsed()) {
                    ErrorHandler.showError(getActivity(), ErrorHandler.CODE_ACCOUNT_REGISTERED);
                } else if (!register && !state.getData().isUsed()) {
                    ErrorHandler.showError(getActivity(), ErrorHandler.CODE_ACCOUNT_NOT_REGISTERED);
                } else {
                    boolean changePhone = !phone.equals(submittedPhone);
                    submittedPhone = phone;
                    listener.onPhoneSubmitted(phone, changePhone);
                }
            }
        }, phone);
    }

    public interface StepListener {
        /**
         * @param changePhone true when the phone differs from the one submitted before
         */
        void onPhoneSubmitted(String phone, boolean changePhone);

        /**
         * The user left the flow from this step.
         */
        void onFinish();
    }
}
