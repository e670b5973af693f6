/*
 * Shows the app version and about links, and lets the user open the official site, copy the QQ
 * group number or check for an update. The right-hand text of the version item comes from
 * UpdateManager: either the pending version with a new-badge icon or an up-to-date label. Clicking
 * it opens the upgrade dialog when a new version is already known and otherwise posts
 * CHECK_UPDATE. An UPDATE_FOUND event, listened for between onCreate and onDestroy, redraws the
 * label.
 */
package com.renvivex.en.activity.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.R;
import com.renvivex.en.activity.BaseActivity;
import com.renvivex.en.activity.BrowserActivity;
import com.renvivex.en.dialog.UpgradeDialog;
import com.renvivex.en.event.CommonEvents;
import com.renvivex.en.config.web.WebUrls;
import com.renvivex.en.update.UpdateManager;
import com.renvivex.en.util.Analytics;
import com.renvivex.en.util.ClipboardUtils;
import com.renvivex.en.util.ToastUtils;
import com.renvivex.en.util.AppUtil;
import com.renvivex.en.view.ItemView;

public class AboutActivity extends BaseActivity implements View.OnClickListener, EventListener {

    private ItemView versionItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        initViews();
        registerEvents(this, CommonEvents.UPDATE_FOUND);
    }

    @Override
    protected void onDestroy() {
        unregisterEvents(CommonEvents.UPDATE_FOUND);
        super.onDestroy();
    }

    private void initViews() {
        setTitleText(R.string.about);

        TextView versionNo = (TextView) findViewById(R.id.tv_version);
        versionNo.setText("v" + AppUtil.getVersionName());

        // The score item is hidden, and its click case does nothing.
        findViewById(R.id.item_score).setVisibility(View.GONE);
        findViewById(R.id.item_official).setOnClickListener(this);
        findViewById(R.id.tv_qq_group_no).setOnClickListener(this);
        versionItem = (ItemView) findViewById(R.id.item_version);
        versionItem.setOnClickListener(this);

        refreshVersionText();
    }

    /**
     * A null new version from UpdateManager means none is pending, giving a grey up-to-date label
     * with no icon; otherwise version 2.1, for example, shows as v2.1 with the new icon on the
     * left.
     */
    private void refreshVersionText() {
        TextView textView = versionItem.getRightTextView();
        String updateVersion = UpdateManager.getInstance().getNewVersion();
        if (updateVersion == null) {
            textView.setText(R.string.version_updated);
            textView.setTextColor(getResources().getColor(R.color.black_88));
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            textView.setText("v" + updateVersion);
            textView.setTextColor(getResources().getColor(R.color.black_66));
            textView.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.ic_new),
                    null, null, null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_score:
                break;
            case R.id.item_official:
                openOfficialSite();
                break;
            case R.id.item_version:
                checkForUpdate();
                break;
            case R.id.tv_qq_group_no:
                copyQqGroupNumber();
                break;
        }
    }

    private void checkForUpdate() {
        if (UpdateManager.getInstance().getNewVersion() != null) {
            // Uses the update details UpdateManager already holds, so no new check is posted in
            // this case.
            UpgradeDialog dialog = new UpgradeDialog(this, UpdateManager.getInstance().isForceUpdate());
            dialog.setContent(UpdateManager.getInstance().getUpdateContent());
            dialog.show();
        } else {
            postEvent(new Event(CommonEvents.CHECK_UPDATE));
        }
        // Tracked on every click, whichever branch ran.
        Analytics.trackEvent("me_about_upgrade");
    }

    private void openOfficialSite() {
        BrowserActivity.start(this, WebUrls.getOfficialSite().toString(),
                getString(R.string.official_website));
        Analytics.trackEvent("me_about_site");
    }

    private void copyQqGroupNumber() {
        // The success toast appears only when ClipboardUtils reports that the copy succeeded.
        if (ClipboardUtils.copy("QQGroup", getString(R.string.qq_group_no))) {
            ToastUtils.show(getString(R.string.copy_success));
        }
    }

    @Override
    public void onEvent(Event event, Object... params) {
        // Only the label is refreshed; an update found after CHECK_UPDATE is not shown as a dialog
        // here, but the next click on the version item opens it.
        if (event.equals(CommonEvents.UPDATE_FOUND)) {
            refreshVersionText();
        }
    }
}
