/*
 * Animated circular progress indicator for pushing courseware. transitionFrom grows and fades this
 * view in while fading a given view out, then startProgress sweeps a green wedge to 36 degrees.
 * finishProgress sweeps the wedge on to a full circle and then dismisses. Dismissal fades this
 * view out and the target view back in; after a finishProgress it opens a photo view through
 * CourseWarePusher before hiding. Flags defer requests that arrive mid-animation: a dismiss during
 * the fade-in waits for the fade-in to end, and a finish during the first sweep waits for that
 * sweep to end.
 */
package com.renvivex.en.view.eclass;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.renvivex.en.R;
import com.renvivex.en.controller.EClassController;
import com.renvivex.en.helper.CourseWarePusher;
import com.renvivex.en.helper.TransformAnimatorHelper;

/**
 * Description: 推送课件进度
 */
public class PushCourseWareProgressView extends View {
    private static final int ANIMATION_DURATION = 400;
    /**
     * Angle the first sweep reaches; completion continues from here to 360.
     */
    private static final int BASE_SWEEP_ANGLE = 36;
    private Paint paint;
    /**
     * Current wedge angle in degrees, read by onDraw.
     */
    private int sweepAngle;
    private RectF arcBounds;
    private EClassController controller;
    /**
     * True while the first sweep runs; finishProgress defers while it is set.
     */
    private boolean progressRunning;
    /**
     * True from the start to the end of the fade-in; dismiss defers while it is set.
     */
    private boolean animatingIn;
    private boolean hidePending;
    private boolean completePending;
    private TransformAnimatorHelper progressAnimator;
    /**
     * View faded back in by fadeOut. It must be non-null before fadeOut runs, or its listener
     * throws; transitionFrom, dismiss and setView set it.
     */
    private View targetView;
    /**
     * Set by finishProgress and cleared by startProgress; decides whether the end of fadeOut opens
     * the photo view.
     */
    private boolean openOnComplete;

    public PushCourseWareProgressView(Context context) {
        this(context, null);
    }

    public PushCourseWareProgressView(Context context,
                                      @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PushCourseWareProgressView(Context context,
                                      @Nullable AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcBounds = new RectF();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // onDraw sets its own stroke widths on each draw.
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.e_class_loading_stroke_width));
    }

    /**
     * Needed when a fade-out ends with openOnComplete set, to supply the course ware.
     */
    public void setController(EClassController controller) {
        this.controller = controller;
    }

    public void transitionFrom(final View view) {

        // Reset so no wedge shows while fading in.
        sweepAngle = 0;

        TransformAnimatorHelper animatorHelper
                = new TransformAnimatorHelper(ANIMATION_DURATION);
        animatorHelper.setPercentageListener(new TransformAnimatorHelper.PercentageListener() {
            @Override
            public void onPercentageChanged(float percentage) {

                // The start and end branches run only when the helper reports exactly 0 and 1.0.
                if (percentage == 0) {//开始
                    animatingIn = true;
                    PushCourseWareProgressView.this.setVisibility(VISIBLE);
                } else if (percentage == 1.0f) {//结束

                    animatingIn = false;
                    // A dismiss that came during the fade-in is handled here instead of starting
                    // progress.
                    if (hidePending) {
                        hidePending = false;
                        fadeOut();
                    } else {
                        startProgress();
                    }
                }


                setAlpha(percentage);
                setScaleX(percentage);
                setScaleY(percentage);
                targetView = view;

                // The given view fades opposite to this one, e.g. at 0.25 this view has alpha 0.25
                // and the other 0.75.
                view.setAlpha(1 - percentage);


            }
        });
        animatorHelper.startTransform();

    }

    /**
     * Passing null keeps the current target view, which is how completeProgress calls it.
     */
    public void dismiss(final View view) {
        if (animatingIn) {
            hidePending = true;
        } else {
            if (view != null) {
                targetView = view;
            }

            fadeOut();
        }
    }

    public void setView(View view) {
        this.targetView = view;
    }

    private void fadeOut() {

        TransformAnimatorHelper animatorHelper
                = new TransformAnimatorHelper(ANIMATION_DURATION);

        // Stops the wedge from being redrawn by a running sweep while fading out.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }

        animatorHelper.setPercentageListener(new TransformAnimatorHelper.PercentageListener() {
            @Override
            public void onPercentageChanged(float percentage) {

                setAlpha(1 - percentage);
                setScaleX(1 - percentage);
                setScaleY(1 - percentage);
                targetView.setVisibility(VISIBLE);
                targetView.setAlpha(percentage);

            }

        });

        animatorHelper.startTransform(new TransformAnimatorHelper.OnAnimationEndListener() {
            @Override
            public void onAnimationFinished() {
                // The context is cast to Activity, so this needs the view to live in an Activity;
                // the parent view is passed as the host.
                if (openOnComplete) {
                    CourseWarePusher.getInstance().makePhotoView((Activity) getContext(),
                                                                 true,
                                                                 controller.getCourseWare(),
                                                                 (View) getParent());
                }
                setVisibility(GONE);

            }
        });

    }


    public void startProgress() {
        openOnComplete = false;
        // A completion left pending by an earlier push does not belong to this one.
        completePending = false;
        progressRunning = true;
        progressAnimator = new TransformAnimatorHelper(ANIMATION_DURATION);
        progressAnimator.setPercentageListener(new TransformAnimatorHelper.PercentageListener() {
            @Override
            public void onPercentageChanged(float percentage) {
                // E.g. percentage 0.5 gives 18 degrees.
                sweepAngle = (int) (BASE_SWEEP_ANGLE * percentage);
                invalidate();

                if (percentage == 1.0F) {
                    progressRunning = false;
                    // A finishProgress that arrived during this sweep is run now.
                    if (completePending) {
                        completeProgress();
                    }
                }

            }
        });
        progressAnimator.startTransform();
    }

    /**
     * Marks that the eventual fade-out should open the photo view.
     */
    public void finishProgress() {

        openOnComplete = true;

        if (progressRunning) {
            completePending = true;
        } else {
            completeProgress();
        }

    }

    private void completeProgress() {

        progressAnimator = new TransformAnimatorHelper(ANIMATION_DURATION);
        progressAnimator.setPercentageListener(new TransformAnimatorHelper.PercentageListener() {
            @Override
            public void onPercentageChanged(float percentage) {

                // E.g. percentage 0.5 gives 36 + 324 * 0.5 = 198 degrees; at 1.0 it is a full 360.
                sweepAngle
                        = (int) (BASE_SWEEP_ANGLE + (360 - BASE_SWEEP_ANGLE) * percentage);
                invalidate();

                if (percentage == 1.0F) {
                    dismiss(null);
                }

            }
        });
        progressAnimator.startTransform();

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Nothing is drawn before the view has a width.
        if (getWidth() == 0) {
            setPivotX((getWidth()) / 2);
            setPivotY((getHeight()) / 2);
            return;
        }

        // Radius is a third of the width less the button padding, e.g. width 120 and padding 12
        // give 36.
        int radius = (getWidth() - getResources().getDimensionPixelSize(R.dimen.course_tool_button_padding))
                / 3;

        arcBounds.set((getWidth() / 2) - radius,
                      (getHeight() / 2) - radius,
                      (getWidth() / 2) + radius,
                      (getHeight() / 2) + radius);

        paint.setStrokeWidth(4f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.gray_5b));
        // The gray ring is drawn on every frame, even when no wedge shows.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);

        if (sweepAngle != 0) {
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(getResources().getColor(R.color.green));
            // Starts at 12 o'clock (-90) and runs clockwise; useCenter true makes a filled pie
            // slice rather than an arc.
            canvas.drawArc(arcBounds, -90f, sweepAngle, true, paint);
        }

    }
}
