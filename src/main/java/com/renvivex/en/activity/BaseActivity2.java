/*
 * Lets a subclass draw its own layout while the base class adds two behaviours in onPostCreate,
 * which reads the hooks once. setTranslucentStatusBar must run before onPostCreate for the bar
 * padding to happen, since it only records a field that onPostCreate reads; the window flag, by
 * contrast, changes at once.
 */
package com.renvivex.en.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.renvivex.clvlib.activity.ClvBaseActivity;
import com.renvivex.en.util.AppUtil;

/**
 * Activity that draws its own layout. Subclasses may hand in their top bar or title (padded by
 * the status bar height under a translucent status bar) and their container (a tap on it hides
 * the soft keyboard).
 */
public class BaseActivity2 extends ClvBaseActivity {

    /**
     * Read only in onPostCreate; setting it later toggles the window flag but leaves the bar's
     * padding as it was.
     */
    private boolean translucentStatusBar;

    /**
     * Each hook returns null by default, which makes onPostCreate skip the padding or the touch
     * listener.
     */
    protected View getTopBar() {
        return null;
    }

    protected View getTitleView() {
        return null;
    }

    protected View getContainerView() {
        return null;
    }

    public void setTranslucentStatusBar(boolean translucent) {
        translucentStatusBar = translucent;
        if (translucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The top bar wins over the title view; getTopBar is called twice, so it should return the
        // same view each time.
        View bar = getTopBar() != null ? getTopBar() : getTitleView();
        if (translucentStatusBar && bar != null) {
            // Adds to the padding the bar already has: a top padding of 8 px with a 24 px status
            // bar becomes 32 px, leaving the other three sides unchanged.
            bar.setPadding(bar.getPaddingLeft(), bar.getPaddingTop() + AppUtil.getStatusBarHeight(this),
                    bar.getPaddingRight(), bar.getPaddingBottom());
        }
        View container = getContainerView();
        if (container != null) {
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Returning false leaves the touch unconsumed, so the container still handles
                    // the touch after the keyboard is hidden.
                    return false;
                }
            });
        }
    }
}
