package com.renvivex.en.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.clvlib.fragment.ClvBaseFragment;
import com.renvivex.en.AccountManager;
import com.renvivex.en.R;
import com.renvivex.en.activity.about.AboutActivity;
import com.renvivex.en.activity.account.LoginActivity;
import com.renvivex.en.activity.qrcode.QRScanActivity;
import com.renvivex.en.model.UserInfo;
import com.renvivex.en.view.ItemView;

/**
 * MainActivity's "me" tab: the logged-in user's nickname, stage and subject, and rows to scan a QR
 * code, open About and log out.
 */
public class MeFragment extends ClvBaseFragment implements View.OnClickListener {

    private TextView nicknameView;

    private TextView stageSubjectView;

    public MeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        nicknameView = (TextView) view.findViewById(R.id.me_nickname);
        stageSubjectView = (TextView) view.findViewById(R.id.me_stage_subject);
        initItem(view, R.id.me_item_scan, R.string.me_scan_qr_code);
        initItem(view, R.id.me_item_about, R.string.me_about);
        initItem(view, R.id.me_item_logout, R.string.me_logout);
        return view;
    }

    /**
     * ItemView takes its left text from layout attributes only, so the text goes straight into
     * its tv_left_text child.
     */
    private void initItem(View root, int itemId, int textRes) {
        ItemView item = (ItemView) root.findViewById(itemId);
        ((TextView) item.findViewById(R.id.tv_left_text)).setText(textRes);
        item.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so a profile saved elsewhere shows when the tab comes back.
        showUserInfo();
    }

    private void showUserInfo() {
        UserInfo user = AccountManager.getInstance().getUserInfo();
        nicknameView.setText(user.getNickName());
        // Stage name, a space, then the subject name, as the profile screen shows them.
        stageSubjectView.setText(user.getStageName() + " " + user.getSubjectName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_item_scan:
                startActivity(new Intent(getActivity(), QRScanActivity.class));
                break;
            case R.id.me_item_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.me_item_logout:
                logout();
                break;
            default:
                break;
        }
    }

    private void logout() {
        AccountManager.getInstance().logout();
        // Clears the task, so MainActivity and this tab go away with it.
        LoginActivity.startClearTask(getActivity(), LoginActivity.TYPE_LOGIN);
    }
}
