/*
 * Hosts a two-step registration or password-reset flow in one container: StepFragment comes first,
 * and once it submits a phone, InputFragment takes over. The type and optional phone from the
 * intent are handed to the fragments. The steps are swapped by hiding one and showing or adding
 * the other, so each keeps its state. Back goes to InputFragment's goBack while that fragment is
 * visible, and otherwise finishes the activity.
 */
package com.renvivex.en.activity.account;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvivex.en.R;
import com.renvivex.en.activity.BaseActivity2;
import com.renvivex.en.fragment.account.InputFragment;
import com.renvivex.en.fragment.account.StepFragment;

/**
 * 注册或者重置密码
 */
public class RegisterOrResetPasswordActivity extends BaseActivity2 implements StepFragment.StepListener, InputFragment.InputListener {

    private static final String EXTRA_TYPE = "type";

    private static final String EXTRA_PHONE = "phone";

    /**
     * readIntent falls back to TYPE_REGISTER when the extra is missing.
     */
    public static final int TYPE_REGISTER = 1;

    public static final int TYPE_RESET_PASSWORD = 2;

    private FragmentManager fragmentManager;

    private StepFragment stepFragment;

    /**
     * 页面类型
     */
    private int type;

    /**
     * 手机号码，可以为null
     */
    private String phone;

    /**
     * 验证码和密码设置的界面，可以为null
     */
    private InputFragment inputFragment;

    /**
     * Phone may be null. Starting an activity from a non-Activity context requires
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context, int type, String phone) {
        Intent intent = new Intent(context, RegisterOrResetPasswordActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_PHONE, phone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_or_reset_password);
        readIntent();
        showStepFragment();
    }

    private void readIntent() {
        Intent intent = getIntent();
        type = intent.getIntExtra(EXTRA_TYPE, TYPE_REGISTER);
        phone = intent.getStringExtra(EXTRA_PHONE);
    }

    /**
     * 展示StepFragment
     */
    private void showStepFragment() {
        fragmentManager = getFragmentManager();
        // After a recreation the manager has brought both steps back, as they were; they are reused.
        stepFragment = (StepFragment) fragmentManager.findFragmentByTag(StepFragment.class.getSimpleName());
        inputFragment = (InputFragment) fragmentManager.findFragmentByTag(InputFragment.class.getSimpleName());
        // Returning here keeps a restored StepFragment from being added a second time.
        if (stepFragment != null) {
            return;
        }
        // The tag is the class name that findFragmentByTag looks up above.
        stepFragment = StepFragment.newInstance(type, phone);
        fragmentManager.beginTransaction()
                .add(R.id.fragment_container, stepFragment, StepFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onPhoneSubmitted(String phone, boolean changePhone) {
        // The first submitted phone creates InputFragment. Later submissions update its phone only
        // when changePhone is true; otherwise the existing fragment comes back as it was.
        if (inputFragment == null) {
            inputFragment = InputFragment.newInstance(type, phone);
        } else if (changePhone){
            inputFragment.updatePhone(phone);
        }
        switchFragment(stepFragment, inputFragment);
    }

    @Override
    public void onFinish() {
        finish();
    }

    /**
     * 从InputFragment返回StepFragment
     */
    @Override
    public void backToStepFragment() {
        switchFragment(inputFragment, stepFragment);
    }

    @Override
    protected View getContainerView() {
        return findViewById(R.id.fragment_container);
    }


    private void handleBack() {
        // isVisible is false while InputFragment is hidden, so Back on the step screen finishes
        // the activity.
        if (inputFragment != null
                && inputFragment.isVisible()) {
            inputFragment.goBack();
        } else {
            finish();
        }
    }

    /**
     * Hiding keeps the hidden fragment's state. No back stack is used, so Back goes through
     * handleBack. A fragment is added the first time, under its class name, and only shown after
     * that.
     */
    private void switchFragment(Fragment hide, Fragment show) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(hide);
        if (!show.isAdded()) {
            transaction.add(R.id.fragment_container, show, show.getClass().getSimpleName()).commit();
        } else {
            transaction.show(show).commit();
        }
    }
}
