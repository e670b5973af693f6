/*
 * Shows a toggle item with a locked or unlocked icon and label, cross-fading between them while
 * the lock icon container slides across the item. A single percentage drives the look, with 1 for
 * locked and 0 for unlocked, and onPercentageChanged sets alphas, visibility and the container's x
 * from it. setLocked animates to a new state through TransformAnimatorHelper, while lock and
 * unlock jump straight to an end. showLoading swaps both icons for a spinner. The view handles its
 * own clicks and forwards them to the listener given to setOnClickListener.
 */
package com.renvivex.en.view.eclass;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvivex.en.R;
import com.renvivex.en.helper.TransformAnimatorHelper;
import com.renvivex.en.view.ProgressView;

public class LockScreenView extends FrameLayout implements View.OnClickListener, PopupWindow.OnDismissListener, TransformAnimatorHelper.PercentageListener {

    private OnClickListener clickListener;
    private ImageView lockedIcon;
    private ImageView unlockedIcon;
    private TextView lockedText;
    private TextView unlockedText;
    private ProgressView loadingView;
    private TransformAnimatorHelper transformHelper;
    private int iconEndX;
    private View lockIconContainer;
    private int iconMargin;

    public LockScreenView(@NonNull Context context) {
        this(context, null);
    }

    public LockScreenView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockScreenView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        // Calls the parent's method because setOnClickListener is overridden below to only store
        // the outside listener; this view stays registered so onClick can forward.
        super.setOnClickListener(this);
        transformHelper = new TransformAnimatorHelper(300);
        transformHelper.setPercentageListener(this);
    }

    private void initView(Context context) {
        inflate(context, R.layout.lock_screen_item_layout, this);
        lockedIcon = (ImageView) findViewById(R.id.ic_screen_locked);
        unlockedIcon = (ImageView) findViewById(R.id.ic_screen_unlocked);
        lockedText = (TextView) findViewById(R.id.locked_text_view);
        unlockedText = (TextView) findViewById(R.id.unlocked_text_view);
        loadingView = (ProgressView) findViewById(R.id.ic_screen_lock_loading);
        lockIconContainer = findViewById(R.id.ic_lock_screen);
        iconMargin = context.getResources().getDimensionPixelSize(R.dimen.e_class_lock_ic_margin);
        // The end x puts the icon one margin in from the right edge, mirroring the start one
        // margin from the left: width 100, icon 40 and margin 8 give 52.
        iconEndX = context.getResources().getDimensionPixelOffset(R.dimen.e_class_lock_item_width)
                - context.getResources().getDimensionPixelOffset(R.dimen.e_class_lock_ic_size) - iconMargin;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    /**
     * The last state asked for. It starts false, matching the unlocked end of the percentage.
     */
    private boolean locked;

    public void setLocked(boolean locked) {
        // A repeated call with the same state does nothing, so a running animation is not
        // restarted.
        if (this.locked == locked) {
            return;
        }
        this.locked = locked;

        // Hides any loading spinner shown by showLoading. The icon of the state being left is made
        // visible before the transform so it shows from the first frame.
        loadingView.setVisibility(INVISIBLE);
        if (this.locked) {
            unlockedIcon.setVisibility(VISIBLE);
            transformHelper.startTransform();
        } else {
            lockedIcon.setVisibility(VISIBLE);
            transformHelper.rollback();
        }
    }

    public void lock() {
        // Sets the state and jumps to the end frame with no animation, so a later setLocked(true)
        // does nothing.
        locked = true;
        onPercentageChanged(1);
    }

    public void unlock() {
        locked = false;
        onPercentageChanged(0);
    }

    public void showLoading() {
        // Disables clicks and hides both icons while the spinner shows; a setLocked call that
        // changes the state hides the spinner again.
        setClickable(false);
        unlockedIcon.setVisibility(GONE);
        lockedIcon.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Stores the listener rather than registering it, so this view's own onClick stays the
        // attached handler.
        clickListener = l;
    }

    @Override
    public void onPercentageChanged(float percentage) {
        lockedIcon.setAlpha(percentage);
        lockedText.setAlpha(percentage);
        unlockedIcon.setAlpha(1 - percentage);
        unlockedText.setAlpha(1 - percentage);
        // Each side is gone only at its exact end value; any value in between keeps both sides
        // visible for the cross-fade.
        if (percentage == 0) {
            lockedIcon.setVisibility(GONE);
            lockedText.setVisibility(GONE);
        } else {
            lockedIcon.setVisibility(VISIBLE);
            lockedText.setVisibility(VISIBLE);
        }

        if (percentage == 1f) {
            unlockedIcon.setVisibility(GONE);
            unlockedText.setVisibility(GONE);
        } else {
            unlockedIcon.setVisibility(VISIBLE);
            unlockedText.setVisibility(VISIBLE);
        }
        // Moves from x = iconMargin at 0 to x = iconEndX at 1. With margin 8 and end 52,
        // that is 8 to 52, and 30 at 0.5.
        lockIconContainer.setX(iconMargin + (iconEndX - iconMargin) * percentage);
    }
}
