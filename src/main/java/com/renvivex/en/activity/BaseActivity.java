package com.renvivex.en.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivex.clvlib.activity.ClvBaseActivity;
import com.renvivex.en.R;
import com.renvivex.en.view.DefaultTopBar;

/**
 * Activity with the app's top bar (back button, title and a right view) above the content, which
 * goes into fragment_container, and an optional tool layout below it.
 */
public class BaseActivity extends ClvBaseActivity {

    /** The top bar. */
    protected View rootView;

    private DefaultTopBar topBar;

    /**
     * 0 sets up the bar and an empty fragment_container.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        topBar = (DefaultTopBar) findViewById(R.id.base_top_bar);
        topBar.setIcBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rootView = topBar;
        if (layoutResID != 0) {
            LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) findViewById(R.id.fragment_container));
        }
    }

    public void setTitleText(int resId) {
        topBar.setTitle(resId);
    }

    public void setTitleText(String title) {
        topBar.setTitle(title);
    }

    public void setRightView(View view) {
        topBar.removeCustomView();
        topBar.setCustomView(view);
    }

    public void removeRightView() {
        topBar.removeCustomView();
    }

    public void hideBackButton() {
        topBar.setBackVisible(false);
    }

    public void showBackButton() {
        topBar.setBackVisible(true);
    }

    public void setToolLayout(View view) {
        ViewGroup toolContainer = (ViewGroup) findViewById(R.id.tool_layout_container);
        toolContainer.removeAllViews();
        toolContainer.addView(view);
    }
}
