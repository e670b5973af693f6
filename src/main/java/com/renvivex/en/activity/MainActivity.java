/*
 * Hosts two tab fragments, courseware and me, in one container above a bottom TabLayout, switching
 * between them by hiding the current fragment and showing the chosen one. The selected index
 * survives recreation through the saved state bundle. onCreate registers for seven bus events,
 * restores or creates the fragments, builds the tabs, asks for an update check, reports an empty
 * token and logs startup. onEvent then drives update dialogs, login redirects on token expiry or
 * forced logout, tab bar visibility and campaign dialogs. fragmentTags, fragmentClasses, fragments
 * and the TabViews arrays all share one index order.
 */
package com.renvivex.en.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.fragment.ClvBaseFragment;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.ConnectManager;
import com.renvivex.en.R;
import com.renvivex.en.activity.account.LoginActivity;
import com.renvivex.en.dialog.CampaignDialog;
import com.renvivex.en.dialog.UpgradeDialog;
import com.renvivex.en.fragment.CoursewareFragment;
import com.renvivex.en.fragment.MeFragment;
import com.renvivex.en.AccountManager;
import com.renvivex.en.event.MessageType;
import com.renvivex.en.event.CoursewareEvent;
import com.renvivex.en.event.AccountEvents;
import com.renvivex.en.event.CommonEvents;
import com.renvivex.en.event.SessionEvents;
import com.renvivex.en.util.Analytics;
import com.renvivex.en.util.PrefUtils;
import com.renvivex.en.util.FrequencyUtils;
import com.renvivex.en.model.campaign.Campaign;
import com.renvivex.en.service.ConnectService;
import com.renvivex.log.loglib.Logger;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends BaseActivity2 implements EventListener {

    private static final int MAIN_STATE_ONE = 1;
    private static final int MAIN_STATE_TWO = 2;
    private static final int MAIN_STATE_THREE = 3;

    private static final String CURRENT_ID_KEY = "currentId";

    /**
     * Builds the custom bottom tab views; its three arrays are indexed by tab position and must
     * keep the same order as fragmentClasses, courseware first.
     */
    private static class TabViews {

        private static final int NORMAL_ICONS[] = {
                R.drawable.tab_courseware_normal, R.drawable.tab_me_normal};

        private static final int PRESSED_ICONS[] = {
                R.drawable.tab_courseware_press, R.drawable.tab_me_press};

        private static final int TAB_TITLES[] = {
                R.string.cloud_courseware, R.string.me};

        /**
         * Inflates without a parent, and every tab starts with its normal icon; the selection
         * listener in initTabs swaps in the pressed icon and green text.
         */
        private static View createTabView(Context context, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
            ((ImageView) view.findViewById(R.id.tab_image)).setImageResource(NORMAL_ICONS[position]);
            ((TextView) view.findViewById(R.id.tab_text)).setText(context.getString(TAB_TITLES[position]));
            return view;
        }
    }

    @Override
    protected View getTitleView() {
        return null;
    }

    /**
     * Tags under which each fragment is added, index-aligned with fragmentClasses;
     * restoreFragments uses them to find fragments the FragmentManager recreated.
     */
    private List<String> fragmentTags =
            Arrays.asList(CoursewareFragment.class.getSimpleName(),
                    MeFragment.class.getSimpleName());

    private List<? extends Class<? extends ClvBaseFragment>> fragmentClasses =
            Arrays.asList(CoursewareFragment.class, MeFragment.class);

    /**
     * One instance per tab; its length of 2 sets how many tabs initTabs creates, so it must match
     * both lists above.
     */
    private Fragment[] fragments = new ClvBaseFragment[2];

    private FragmentManager fragmentManager;

    private TabLayout tabLayout;

    private CampaignDialog campaignDialog;

    /**
     * Index of the fragment now shown; showFragment hides this one before showing the next, and
     * onSaveInstanceState saves it.
     */
    private int currentIndex = 0;

    /**
     * Set once a login redirect starts and never cleared here, so repeated expiry or logout events
     * start LoginActivity only once per activity instance.
     */
    private boolean loginRedirecting;

    @Nullable
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the events below are posted, so any of the listened-for events they
        // lead to can reach this activity.
        registerEvents();
        postEvent(new Event(SessionEvents.MAIN_CREATED));
        setContentView(R.layout.activity_main);

        // Must run before initTabs, whose tab selection calls showFragment and needs
        // fragmentManager and a filled fragments array.
        restoreFragments(savedInstanceState);
        initTabs();

        postEvent(new Event(CommonEvents.CHECK_UPDATE));

        checkLoginState();

        reportStartup();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by restoreFragments so the same tab is selected after recreation.
        outState.putInt(CURRENT_ID_KEY, currentIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Called on every start; starting a service that is already running only delivers a new
        // start command to it.
        startService(new Intent(this, ConnectService.class));
    }

    @Override
    protected void onDestroy() {
        // Unregisters the same seven events registered in onCreate.
        unregisterEvents();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing this activity, so
            // the fragments and their state remain when the user returns.
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void restoreFragments(@Nullable Bundle savedInstanceState) {
        fragmentManager = getFragmentManager();

        for (int i = 0; i < fragmentClasses.size(); i++) {
            // After recreation the FragmentManager already holds the fragments under these tags;
            // reusing them avoids adding a second copy.
            fragments[i] = fragmentManager.findFragmentByTag(fragmentTags.get(i));
            if (fragments[i] == null) {
                try {
                    fragments[i] = fragmentClasses.get(i).newInstance();
                } catch (Exception e) {
                    Logger.warn(TAG, "initFragments error", e);
                }
            }
            // A reused fragment is hidden so that only the one later chosen through showFragment
            // is visible; commitAllowingStateLoss avoids an exception if state was already saved.
            if (fragments[i].isAdded()) {
                fragmentManager.beginTransaction().hide(fragments[i]).commitAllowingStateLoss();
            }
        }

        if (savedInstanceState != null) {
            int cid = savedInstanceState.getInt(CURRENT_ID_KEY, 0);
            // Out-of-range values are ignored: a saved 1 selects the second tab, while a saved 5
            // leaves currentIndex at 0.
            if (cid >= 0 && cid < fragments.length) {
                currentIndex = cid;
            }
        }
    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.bottom_tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFragment(tab.getPosition());
                updateTabStyle(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab, false);
            }

            private void updateTabStyle(TabLayout.Tab tab, boolean selected) {
                View view = tab.getCustomView();
                ImageView imageView = (ImageView) view.findViewById(R.id.tab_image);
                TextView textView = (TextView) view.findViewById(R.id.tab_text);
                if (selected) {
                    imageView.setImageResource(TabViews.PRESSED_ICONS[tab.getPosition()]);
                    textView.setTextColor(getResources().getColor(R.color.green));
                } else {
                    imageView.setImageResource(TabViews.NORMAL_ICONS[tab.getPosition()]);
                    textView.setTextColor(getResources().getColor(R.color.black_88));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Copied first because TabLayout selects the first tab it adds, which calls
        // showFragment(0) and resets currentIndex; with a restored 1, tab 0 is shown briefly and
        // then tab 1 is selected, while with 0 the final select is a reselect and does nothing.
        int restoredIndex = currentIndex;
        for (int i = 0; i < fragments.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(TabViews.createTabView(this, i));
            tabLayout.addTab(tab);
        }
        tabLayout.getTabAt(restoredIndex).select();
    }

    /**
     * Adds a fragment only on its first display, then hides the old one and shows the new one in
     * one transaction; going from 0 to 1 the first time hides CoursewareFragment, adds MeFragment
     * under its tag and shows it.
     */
    private void showFragment(int index) {
        Fragment fragment = fragments[index];
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragments[currentIndex]);
        if (!fragment.isAdded()) {
            transaction.add(R.id.container, fragment, fragmentTags.get(index));
        }
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
        currentIndex = index;
    }

    @Override
    public void onEvent(Event event, Object... params) {

        if (event.equals(CommonEvents.UPDATE_FOUND)) {
            // params[1] is the dialog text and params[2] is the boolean passed in the same
            // constructor slot that AboutActivity fills with UpdateManager's force-update flag.
            UpgradeDialog dialog = new UpgradeDialog(this, (boolean) params[2]);
            dialog.setContent((String) params[1]);
            dialog.show();

        } else if (isEvent(event, MessageType.TOKEN_EXPIRED)) {
            redirectToLoginAfterExpiry();

        } else if (isEvent(event, MessageType.FORCE_LOGOUT)) {
            redirectToLogin();

        } else if (isEvent(event, AccountEvents.LOGIN_STATUS_CHANGED)) {
            // params[0] carries the new status; only a logged-in status leads to further action.
            boolean loginStatus = (boolean) params[0];
            handleLoginChanged(loginStatus);
        } else if (isEvent(event, CoursewareEvent.HIDE_TAB_BAR)) {
            hideTabBar();
        } else if (isEvent(event, CoursewareEvent.SHOW_TAB_BAR)) {
            showTabBar();
        } else if (isEvent(event, SessionEvents.CAMPAIGN_LOADED)) {
            handleCampaign(params);
        }
    }

    private void handleCampaign(Object[] params) {
        Campaign campaign = null;
        // params[0] says whether a campaign is to be shown; params[1] is read only when it is
        // true.
        boolean isShow = (boolean) params[0];
        if (isShow) {
            campaign = (Campaign) params[1];
        }
        // Only one campaign dialog at a time: the dismiss listener clears the field, so a campaign
        // that arrives while one is open is dropped.
        if (campaignDialog != null || campaign == null) {
            return;
        }
        String id = campaign.getId();
        int type = campaign.getType();
        int frequency = campaign.getFrequency();
        // The time of the last showing is stored per campaign id under this key; 0 means it was
        // never shown.
        String key = AccountManager.getInstance().getCampaignTime(id);
        long value = PrefUtils.getLong(key, 0);

        // Type 1 shows only once: value 0 shows it and stores the current time, after which the
        // value is nonzero and it never shows again. Types 2 and 3 also show when FrequencyUtils
        // reports the stored time not expired, type 3 passing the campaign frequency. Other types
        // are ignored.
        switch (type) {
            case 1:
                if (value == 0) {
                    showCampaign(campaign);
                }
                break;
            case 2:
                if (value == 0 || !FrequencyUtils.isExpired(value)) {
                    showCampaign(campaign);
                }
                break;
            case 3:
                if (value == 0 || !FrequencyUtils.isExpired(value, frequency)) {
                    showCampaign(campaign);
                }
                break;
            default:
                break;
        }
        // The current time is stored only when a dialog was shown, so the frequency counts from
        // that showing.
        if (campaignDialog != null) {
            value = System.currentTimeMillis();
            PrefUtils.putValue(key, value);
        }
    }

    private void showCampaign(Campaign campaign) {
        // The dismiss listener clears the field, which handleCampaign checks before it allows the
        // next campaign.
        campaignDialog = new CampaignDialog(this, campaign);
        campaignDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                campaignDialog = null;
            }
        });
        campaignDialog.show();
    }

    private void hideTabBar() {
        tabLayout.setVisibility(View.GONE);
    }

    private void showTabBar() {
        tabLayout.setVisibility(View.VISIBLE);
    }

    private void handleLoginChanged(boolean loginStatus) {
        if (loginStatus) {
            postEvent(new Event(SessionEvents.LOGIN_SUCCESS));
            Analytics.onLogin();
        }
    }

    private void redirectToLogin() {
        if (loginRedirecting) {
            return;
        }
        loginRedirecting = true;
        // Logs out, then starts LoginActivity with a task-clearing start marked as an invalid
        // token.
        AccountManager.getInstance().logout();
        LoginActivity.startClearTask(this, LoginActivity.TYPE_TOKEN_INVALID);
    }

    private void redirectToLoginAfterExpiry() {
        if (loginRedirecting) {
            return;
        }
        loginRedirecting = true;
        // Unlike redirectToLogin, this also flags ConnectManager as redirecting and passes a
        // different login type.
        ConnectManager.getInstance().setLoginRedirecting(true);
        AccountManager.getInstance().logout();
        LoginActivity.startClearTask(this, LoginActivity.TYPE_EN_TOKEN_INVALID);
    }

    private void checkLoginState() {
        String token = AccountManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            // Only a null or empty token is reported; a present token posts nothing.
            postEvent(new Event(SessionEvents.TOKEN_EMPTY));
        }
    }

    /**
     * 上报启动信息
     */
    private void reportStartup() {
        // Startup is tracked with one of two login labels, chosen by whether a token is stored,
        // and the user's uid is set as the $tid property.
        Analytics.trackEvent("general_app_startup", "login_status",
                TextUtils.isEmpty(AccountManager.getInstance().getToken()) ? "未登录" : "已登录");
        Analytics.setProperty("$tid", AccountManager.getInstance().getUserInfo().getUid());
    }

    private void registerEvents() {
        // Each of these seven events is handled in onEvent; the list in unregisterEvents must
        // match this one.
        registerEvents(this, CommonEvents.UPDATE_FOUND, MessageType.TOKEN_EXPIRED,
                MessageType.FORCE_LOGOUT, AccountEvents.LOGIN_STATUS_CHANGED, CoursewareEvent.HIDE_TAB_BAR,
                CoursewareEvent.SHOW_TAB_BAR, SessionEvents.CAMPAIGN_LOADED);
    }

    private void unregisterEvents() {
        unregisterEvents(CommonEvents.UPDATE_FOUND, MessageType.TOKEN_EXPIRED,
                MessageType.FORCE_LOGOUT, AccountEvents.LOGIN_STATUS_CHANGED, CoursewareEvent.HIDE_TAB_BAR,
                CoursewareEvent.SHOW_TAB_BAR, SessionEvents.CAMPAIGN_LOADED);
    }
}
