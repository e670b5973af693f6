/*
 * Profile completion screen that collects a nickname, a stage and a subject before entering
 * MainActivity. The stage-and-subject list is requested through a GET_STAGE_AND_SUBJECT event on
 * the first tap and cached in stageData. The stage chooser and then the subject chooser are pushed
 * as fragments onto the back stack, and their callbacks fill selectedStage and selectedSubject.
 * Completing posts a MODIFY_USER_INFO event, and both replies come back through onEvent. A
 * successful save copies the choices into AccountManager's user info and opens MainActivity, while
 * an expired token logs out and reopens LoginActivity.
 */
package com.renvivex.en.activity.account;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.AccountManager;
import com.renvivex.en.R;
import com.renvivex.en.activity.BaseActivity2;
import com.renvivex.en.activity.MainActivity;
import com.renvivex.en.dialog.LoadingDialog;
import com.renvivex.en.fragment.account.StageChooserFragment;
import com.renvivex.en.fragment.account.SubjectChooserFragment;
import com.renvivex.en.event.MessageType;
import com.renvivex.en.util.AppUtil;
import com.renvivex.en.util.Analytics;
import com.renvivex.en.util.ErrorHandler;
import com.renvivex.en.util.ToastUtils;
import com.renvivex.en.model.StageAndSubjectDataInfo;
import com.renvivex.en.model.StageInfo;
import com.renvivex.en.model.SubjectInfo;
import com.renvivex.en.model.UserInfo;
import com.renvivex.en.view.input.ClearableInputView;

/**
 * 完善用户信息界面
 */
public class ModifyUserInfoActivity extends BaseActivity2 implements View.OnClickListener, EventListener,
        StageChooserFragment.StageChooserListener, SubjectChooserFragment.SubjectChooserListener {

    /**
     * Passed to the nickname field's setMaxLength.
     */
    private static final int MAX_NICKNAME_LENGTH = 12;

    private TextView titleView;

    private ClearableInputView nicknameInput;

    private TextView stageTextView;

    /**
     * Null until a load returns code 0; after that, each tap on the stage text opens the chooser
     * without a new request.
     */
    private StageAndSubjectDataInfo stageData;

    private FragmentManager fragmentManager;

    /**
     * 选择年级界面
     */
    private StageChooserFragment stageFragment;

    /**
     * 选择科目界面
     */
    private SubjectChooserFragment subjectFragment;

    /**
     * 完成按钮
     */
    private TextView completeButton;

    private LoadingDialog loadingDialog;

    /**
     * Both selections must be non-null before submitUserInfo posts anything; choosing a new stage
     * clears the subject.
     */
    private SubjectInfo selectedSubject;

    private StageInfo selectedStage;

    /**
     * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ModifyUserInfoActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getFragmentManager();
        // Replies to both requests arrive through onEvent until onDestroy unregisters them.
        registerEvents(this, MessageType.GET_STAGE_AND_SUBJECT, MessageType.MODIFY_USER_INFO);
        setTranslucentStatusBar(true);
        setContentView(R.layout.activity_modify_user_info);
        titleView = (TextView) findViewById(R.id.title);
        // With a translucent status bar the layout draws beneath the bar, so the title's top
        // padding grows by the bar height; for example, 16px plus a 72px bar gives 88px.
        int statusBarHeight = AppUtil.getStatusBarHeight(this);
        titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop() + statusBarHeight,
                titleView.getPaddingRight(), titleView.getPaddingBottom());
        stageTextView = (TextView) findViewById(R.id.choose_stage_textView);
        stageTextView.setOnClickListener(this);
        completeButton = (TextView) findViewById(R.id.complete);
        completeButton.setOnClickListener(this);
        nicknameInput = (ClearableInputView) findViewById(R.id.nickname_editText);
        nicknameInput.setHintText(R.string.ac_nick_name);
        nicknameInput.setMaxLength(MAX_NICKNAME_LENGTH);
    }

    private void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the stage text and the complete button have this listener, so the default branch is
        // the complete button.
        switch (v.getId()) {
            case R.id.choose_stage_textView:
                onChooseStageClicked();
                break;
            default:
                submitUserInfo();
                break;
        }
    }

    private void onChooseStageClicked() {
        // With no cached data the tap only sends the request; the reply handler then opens the
        // chooser.
        if (stageData != null) {
            showStageFragment();
        } else {
            postEvent(new Event(MessageType.GET_STAGE_AND_SUBJECT));
            showLoading();
        }
    }

    /**
     * 提交用户信息，昵称，年级，科目
     */
    private void submitUserInfo() {
        // TextUtils.isEmpty only checks for zero length, so a nickname made of spaces passes.
        if (TextUtils.isEmpty(nicknameInput.getContent())) {
            ToastUtils.show(this, R.string.ac_empty_nick_tips);
            return;
        }
        if (selectedSubject == null || selectedStage == null) {
            ToastUtils.show(this, R.string.ac_choose_stage_and_subject);
            return;
        }
        // The request object carries only the nickname and the two ids; the names are written
        // locally after success.
        UserInfo info = new UserInfo();
        info.setNickName(nicknameInput.getContent());
        info.setStageId(selectedStage.getStageId());
        info.setSubjectId(selectedSubject.getSubjectId());
        postEvent(new Event(MessageType.MODIFY_USER_INFO), info);
        showLoading();
    }

    @Override
    public void onEvent(Event event, Object... data) {
        if (event == null || event.getAction() == null) {
            return;
        }
        if (isEvent(event, MessageType.GET_STAGE_AND_SUBJECT)) {
            // Loading is dismissed before the result is checked, so it also closes on failure.
            dismissLoading();
            onStageDataLoaded((StageAndSubjectDataInfo) data[0]);
        } else if (isEvent(event, MessageType.MODIFY_USER_INFO)) {
            // The first value of the save reply is an Integer result code, with 0 meaning success.
            onSaveResult((Integer) data[0]);
        }
    }

    /**
     * 获取年级数据回调
     */

    private void onStageDataLoaded(StageAndSubjectDataInfo data) {
        // A failed load is not cached, so the next tap requests the data again.
        if (data.getCode() == 0) {
            stageData = data;
            showStageFragment();
        } else {
            handleError(data.getCode());
        }
    }

    /**
     * 保存用户信息回调
     */
    private void onSaveResult(int code) {
        dismissLoading();
        if (code == 0) {
            saveUserInfoAndEnter();
        } else {
            handleError(code);
        }
    }

    private void handleError(int code) {
        // An expired token ends the session instead of showing an error.
        if (code == ErrorHandler.CODE_TOKEN_EXPIRED) {
            logoutAndLogin();
        } else {
            ErrorHandler.showError(this, code);
        }
    }

    /**
     * 保存选择的年级和科目到内存里
     */
    private void saveUserInfoAndEnter() {
        Analytics.trackEvent("register_info");
        // The shared user info object is updated field by field and then handed to saveUserInfo.
        // Names are stored as well as ids, though the MODIFY_USER_INFO request carried only ids.
        AccountManager.getInstance().getUserInfo().setNickName(nicknameInput.getContent());
        AccountManager.getInstance().getUserInfo().setStageId(selectedStage.getStageId());
        AccountManager.getInstance().getUserInfo().setStageName(selectedStage.getStageName());
        AccountManager.getInstance().getUserInfo().setSubjectId(selectedSubject.getSubjectId());
        AccountManager.getInstance().getUserInfo().setSubjectName(selectedSubject.getSubjectName());
        AccountManager.getInstance().saveUserInfo(AccountManager.getInstance().getUserInfo());
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 登出账号，重新登录
     */
    private void logoutAndLogin() {
        AccountManager.getInstance().logout();
        // The empty phone makes LoginActivity prefill the last saved account, and
        // TYPE_EN_TOKEN_INVALID shows its reset-password hint.
        LoginActivity.start(this, LoginActivity.TYPE_EN_TOKEN_INVALID, "");
        finish();
    }

    private void showStageFragment() {
        // Each call builds a new chooser from the cached data and adds it over the container under
        // a named back stack entry.
        stageFragment = StageChooserFragment.newInstance(stageData);
        fragmentManager.beginTransaction()
                .add(R.id.fragment_container, stageFragment)
                .addToBackStack(StageChooserFragment.class.getSimpleName())
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEvents(MessageType.GET_STAGE_AND_SUBJECT, MessageType.MODIFY_USER_INFO);
    }

    @Override
    public void onStageSelected(StageInfo stage) {
        selectedStage = stage;
        // A subject chosen for an earlier stage does not belong to this one.
        selectedSubject = null;
        // The stage name replaces any earlier stage and subject text before the subject chooser
        // opens.
        stageTextView.setText(stage.getStageName());
        showSubjectFragment(stage);
    }

    @Override
    public void onStageFragmentBack() {
        popFragment();
    }

    @Override
    public void onSubjectSelected(SubjectInfo subject) {
        selectedSubject = subject;
        // Appends the subject to the stage name set in onStageSelected; for example, "Grade 7" and
        // "English" give "Grade 7 English".
        stageTextView.setText(stageTextView.getText() + " " + subject.getSubjectName());
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back stack entry,
        // closing both choosers at once.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onSubjectFragmentBack() {
        // Back from either chooser pops one entry; from the subject chooser this reveals the stage
        // chooser again.
        popFragment();
    }

    private void showSubjectFragment(StageInfo stage) {
        subjectFragment = SubjectChooserFragment.newInstance(stage);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The stage chooser is hidden rather than removed, so popping this entry reverses the hide
        // and shows it again.
        transaction.hide(stageFragment);
        transaction.add(R.id.fragment_container, subjectFragment)
                .addToBackStack(SubjectChooserFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so Back only closes the top chooser and does nothing when none is
        // open; it never leaves this screen.
        popFragment();
    }

    private void popFragment() {
        if (fragmentManager.getBackStackEntryCount() != 0) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    protected View getContainerView() {
        return null;
    }
}
