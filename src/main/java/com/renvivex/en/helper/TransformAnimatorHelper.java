/*
 * Drives a progress value from 0 to 1 over a fixed duration with ObjectAnimator and passes every
 * step to a PercentageListener, so callers can base any transition on one number. startTransform
 * animates from 0 to 1 and rollback from 1 to 0. Both first stop the current animation through
 * replaceRunning, then report completion through an optional OnAnimationEndListener. @Keep stops
 * code shrinking from removing or renaming the percentage getter and setter, which ObjectAnimator
 * finds by property name.
 */
package com.renvivex.en.helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.annotation.Keep;

/**
 * 转场动画实现
 */
@Keep
public class TransformAnimatorHelper {
    private Animator mAnimator;
    private PercentageListener mPercentageListener;

    // 动画总时长
    private int mDuration;

    /**
     * Current progress, from 0.0 (start) to 1.0 (fully transformed).
     */
    private float percentage;
    public float getPercentage() {
        return percentage;
    }

    /**
     * ObjectAnimator calls this by reflection on every frame, and the listener hears each value
     * synchronously.
     */
    public void setPercentage(float percentage) {
        this.percentage = percentage;
        if (mPercentageListener != null) {
            mPercentageListener.onPercentageChanged(percentage);
        }
    }

    public TransformAnimatorHelper(int duration) {
        this.mDuration = duration;
    }

    public void startTransform(final OnAnimationEndListener listener) {
        replaceRunning();
        // Starts from 0.0 every time, whatever the current percentage.
        mAnimator = ObjectAnimator.ofFloat(this, "percentage", 0.0f, 1.0f).setDuration(mDuration);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimator.start();
    }

    public void startTransform() {
        this.startTransform(null);
    }

    public void rollback(final OnAnimationEndListener listener) {
        replaceRunning();
        // Starts from 1.0 every time. A rollback that replaces a half-done transform at 0.5
        // therefore jumps back to 1.0 before it runs down.
        mAnimator = ObjectAnimator.ofFloat(this, "percentage", 1.0f, 0.0f).setDuration(mDuration);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimator.start();
    }

    public void rollback() {
        this.rollback(null);
    }

    public void setPercentageListener(PercentageListener percentageListener) {
        this.mPercentageListener = percentageListener;
    }

    /**
     * The animation a new one replaces stops, without its finish callback.
     */
    private void replaceRunning() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
    }

    /**
     * Unlike replaceRunning, this keeps the listeners. Animator.cancel() calls onAnimationEnd
     * after onAnimationCancel, so the finished callback still fires here.
     */
    public void cancel() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    /**
     * 动画完成监听器
     */
    public interface OnAnimationEndListener {
        void onAnimationFinished();
    }

    public interface PercentageListener {
        void onPercentageChanged(float percentage);
    }
}
