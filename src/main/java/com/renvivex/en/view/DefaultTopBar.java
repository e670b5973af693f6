/*
 * Shows a top bar inflated from a layout that holds a back button and a title. A caller can also
 * place one extra view at the right edge, centred vertically. The setters reach into the inflated
 * children directly, so they can be called as soon as the constructor returns.
 */
package com.renvivex.en.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.en.R;

/**
 * Default Top Bar with a back button and a title textview on it.
 */
public class DefaultTopBar extends FrameLayout {

    private ImageView backButton;
    private TextView titleView;
    /**
     * Only the most recently added custom view is kept, and it is the only one removeCustomView
     * can remove.
     */
    private View customView; // custom view is added to this layout

    public DefaultTopBar(Context context) {
        this(context, null, 0);
    }

    public DefaultTopBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultTopBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating into this FrameLayout attaches the layout's views as children before the
        // lookups below.
        inflate(getContext(), R.layout.default_top_bar_view, this);

        backButton = (ImageView) findViewById(R.id.top_bar_ic_back);
        titleView = (TextView) findViewById(R.id.top_bar_title_view);
    }

    public void setBackVisible(boolean visible) {
        if (visible) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no space.
            backButton.setVisibility(View.GONE);
        }
    }

    public void setTitle(@StringRes int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setIcBackClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /**
     * The incoming layout params are replaced, pinning the view right and centred vertically. A
     * second call adds another view without removing the first.
     */
    public void setCustomView(View view) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        view.setLayoutParams(lp);
        addView(view);
        this.customView = view;
    }

    public void removeCustomView() {
        if (customView != null) {
            // Removing clears the reference, so a repeat call does nothing.
            removeView(customView);
            customView = null;
        }
    }
}
