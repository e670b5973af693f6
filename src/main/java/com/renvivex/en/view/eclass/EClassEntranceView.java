/*
 * Swaps a class button for an entrance icon, either a courseware entrance or a choice-quiz
 * entrance, and back again, reacting to EClassController callbacks and opening CourseWarePusher
 * panels on taps. currentEntrance names the icon being shown or moved to. TransformAnimatorHelper
 * drives onPercentageChanged, where the class button fades out while the entrance fades and scales
 * in; rollback runs the same path backward, and rollbackCallback then restores the class button. A
 * push-progress view can stand between the two during a courseware push and hands the entrance
 * over when done. The choice-quiz entrance blinks through a single shared animator while a quiz is
 * open.
 */
package com.renvivex.en.view.eclass;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.en.R;
import com.renvivex.en.event.EClassCommand;
import com.renvivex.en.controller.EClassController;
import com.renvivex.en.helper.CourseWarePusher;
import com.renvivex.en.helper.TransformAnimatorHelper;
import com.renvivex.en.ui.dialog.AlertDialogBuilder;
import com.renvivex.en.util.AppUtil;
import com.renvivex.en.view.CheckableImageButton;
import com.renvivex.log.loglib.Logger;

public class EClassEntranceView extends FrameLayout implements View.OnClickListener, EClassController.EClassListener, TransformAnimatorHelper.PercentageListener {

    private static final String TAG = "EClassEntranceView";
    private CheckableImageButton classButton;
    private PushCourseWareProgressView pushingProgressView;
    private TransformAnimatorHelper transformHelper;
    /**
     * Starts as classButton. Every path that leaves the class button sets this to one of the two
     * entrance views before animating.
     */
    private View currentEntrance;
    private EClassController controller;

    public EClassEntranceView(@NonNull Context context) {
        this(context, null);
    }

    public EClassEntranceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EClassEntranceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        // Percentage updates from this helper come back through onPercentageChanged.
        transformHelper = new TransformAnimatorHelper(200);
        transformHelper.setPercentageListener(this);
    }

    private void initView(Context context) {
        inflate(context, R.layout.e_class_entrance_view_layout, this);
        classButton = (CheckableImageButton) findViewById(R.id.course_ware_tool_ic_e_class);
        pushingProgressView = (PushCourseWareProgressView) findViewById(R.id.pushing_course_ware);
        classButton.setOnClickListener(this);
        pushingProgressView.setOnClickListener(this);
        findViewById(R.id.course_ware_ic_entrance).setOnClickListener(this);
        findViewById(R.id.choice_quiz_ic_entrance).setOnClickListener(this);
        currentEntrance = classButton;
    }

    public void setEClassController(EClassController controller) {
        this.controller = controller;
        // Registers this view for the controller's callbacks and gives the same controller to the
        // progress view.
        this.controller.addListener(this);
        pushingProgressView.setController(this.controller);
    }

    public void enterMode(int mode, boolean needAnim) {
        Logger.i(TAG, "enter mode: " + mode + ", " + needAnim);
        // Mode 4 picks the courseware entrance, and modes 6 to 8 pick the choice-quiz entrance
        // with blinking. Any other mode keeps the class button and returns with nothing to swap.
        switch (mode) {
            case 4:
                currentEntrance = findViewById(R.id.course_ware_ic_entrance);
                break;
            case 6:
            case 7:
            case 8:
                currentEntrance = findViewById(R.id.choice_quiz_ic_entrance);
                startBlink(currentEntrance);
                break;
            default:
                currentEntrance = classButton;
        }
        if (currentEntrance == classButton) {
            return;
        }
        if (needAnim) {
            transformHelper.startTransform();
        } else {
            classButton.setVisibility(GONE);
            currentEntrance.setVisibility(VISIBLE);
        }
    }

    /**
     * Cancels any running transform and blink and restores classButton at full opacity.
     */
    public void resetEntrance() {
        pushingProgressView.setVisibility(GONE);
        if (currentEntrance != classButton) {
            currentEntrance.setVisibility(GONE);
        }
        transformHelper.cancel();
        stopBlink();
        currentEntrance = classButton;
        classButton.setVisibility(VISIBLE);
        classButton.setAlpha(1f);
    }

    @Override
    public void onClick(View v) {
        // Ids handled here that initView does not register, such as the cancel-pushing view, can
        // reach this method only through some other view given this listener.
        switch (v.getId()) {
            case R.id.course_ware_tool_ic_e_class:
                CourseWarePusher.getInstance().showEClassPanel((Activity) getContext(), AppUtil.getScreenType(), this, controller);
                break;
            case R.id.cancel_pushing_course_ware_view:
                EventBus.getInstance().post(new Event(EClassCommand.CANCEL_PUSH_COURSE_WARE));
                // The cancel event is posted first; then the progress view is dismissed toward the
                // current entrance and the open panel is closed.
                pushingProgressView.dismiss(currentEntrance);
                CourseWarePusher.getInstance().dismiss();
                break;
            case R.id.choice_quiz_ic_entrance:
                CourseWarePusher.getInstance().showChoiceQuizPanel((Activity) getContext(), AppUtil.getScreenType(), this, controller.getChoiceQuestion(), controller);
                break;
            case R.id.course_ware_ic_entrance:
                CourseWarePusher.getInstance().showCourseWarePanel((Activity) getContext(), AppUtil.getScreenType(), controller.getCourseWareList(), this);
                break;
            case R.id.pushing_course_ware:
                // The pushing panel opens only while the controller reports a push in progress;
                // otherwise the tap does nothing.
                if (controller.isPushing()) {
                    CourseWarePusher.getInstance().showPushingPanel((Activity) getContext(), AppUtil.getScreenType(), this, this);
                }
                break;
        }
    }

    @Override
    public void onLockChanged(boolean whiteBoardLocked) {
        Logger.i(TAG, "onLockChanged: " + whiteBoardLocked);
        classButton.setChecked(whiteBoardLocked);
    }

    @Override
    public void onStartChoiceQuestion() {
        Logger.i(TAG, "onStartChoiceQuestion");
        // The entrance is set before the transform so the percentage updates act on the quiz icon.
        // The panel and the blink wait for the animation to end.
        currentEntrance = findViewById(R.id.choice_quiz_ic_entrance);
        transformHelper.startTransform(new TransformAnimatorHelper.OnAnimationEndListener() {
            @Override
            public void onAnimationFinished() {
                CourseWarePusher.getInstance().showChoiceQuizPanel((Activity) getContext(), AppUtil.getScreenType(), EClassEntranceView.this, controller.getChoiceQuestion(), controller);
                startBlink(currentEntrance);
            }
        });
    }

    @Override
    public void onStopChoiceQuestion() {
        Logger.i(TAG, "onStopChoiceQuestion");
        // Rolls back only when an entrance is current; the blink is stopped either way.
        if (currentEntrance != classButton) {
            Logger.i(TAG, "do onStopChoiceQuestion");
            transformHelper.rollback(rollbackCallback);
        }
        stopBlink();
    }

    @Override
    public void onStartPushingCourseWare() {
        Logger.i(TAG, "onStartPushingCourseWare");
        // Hands the current icon to the progress view as the view it transitions from.
        pushingProgressView.transitionFrom(currentEntrance);
    }

    @Override
    public void onStartPushingCourseWareSuccess() {
        Logger.i(TAG, "onStartPushingCourseWareSuccess");
        currentEntrance = findViewById(R.id.course_ware_ic_entrance);
        // If the progress view is up, both icons stay hidden and the entrance, pre-set fully
        // transparent, is given to the progress view before its progress finishes. Otherwise the
        // normal transform runs.
        if (pushingProgressView.getVisibility() == VISIBLE) {
            classButton.setVisibility(GONE);
            currentEntrance.setVisibility(GONE);
            currentEntrance.setAlpha(0.f);
            pushingProgressView.setView(currentEntrance);
            pushingProgressView.finishProgress();
        } else {
            transformHelper.startTransform();
        }
    }

    @Override
    public void onStartPushingException(int err) {
        Logger.i(TAG, "onStartPushingException: " + err);
        // Error 0 reopens the pushing panel; any other code shows an alert with a single confirm
        // button.
        if (err == 0) {
            CourseWarePusher.getInstance().showPushingPanel((Activity) getContext(), AppUtil.getScreenType(), this, this);
        } else {
            new AlertDialogBuilder(getContext())
                    .setMessage(R.string.connect_mis_error)
                    .setPositiveButton(R.string.commit)
                    .create()
                    .show();
        }
    }

    @Override
    public void onPushingCourseWareFinish() {
        Logger.i(TAG, "onPushingCourseWareFinish");
        // Rolls back to the class button and closes the panel; rollbackCallback then resets the
        // entrance.
        transformHelper.rollback(rollbackCallback);
        CourseWarePusher.getInstance().dismiss();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the transform and the blink so no further percentage updates reach a detached view;
        // a running transform's end callback still fires.
        transformHelper.cancel();
        stopBlink();
    }

    /**
     * Runs at the end of a rollback, when the entrance has been scaled to zero. It hides the
     * entrance, restores its scale to 1 so a later non-animated show is full size, and makes the
     * class button current and opaque.
     */
    private TransformAnimatorHelper.OnAnimationEndListener rollbackCallback = new TransformAnimatorHelper.OnAnimationEndListener() {
        @Override
        public void onAnimationFinished() {
            currentEntrance.setVisibility(GONE);
            currentEntrance.setScaleX(1f);
            currentEntrance.setScaleY(1f);
            currentEntrance = classButton;
            classButton.setVisibility(VISIBLE);
            classButton.setAlpha(1f);
        }
    };

    @Override
    public void onPercentageChanged(float percentage) {
        // At 0.25 the class button is at alpha 0.75, and the entrance is at alpha 0.25 and a
        // quarter of its size.
        classButton.setAlpha(1 - percentage);
        currentEntrance.setAlpha(percentage);
        currentEntrance.setScaleX(percentage);
        currentEntrance.setScaleY(percentage);
        // At 1 the class button is made gone but its alpha is reset to 1, so it is opaque the next
        // time it is shown without animation.
        if (percentage == 1f) {
            classButton.setAlpha(1f);
            classButton.setVisibility(GONE);
        } else {
            classButton.setVisibility(VISIBLE);
        }
        // At 0 the entrance keeps its visibility but gets alpha 1; any nonzero value makes it
        // visible.
        if (percentage == 0f) {
            currentEntrance.setAlpha(1f);
        } else {
            currentEntrance.setVisibility(VISIBLE);
        }
    }

    private ObjectAnimator blinkAnimator;

    private void startBlink(View entrance) {
        // A blink already running is replaced, not left running.
        stopBlink();
        // One pass fades from 1 to 0.25 in 750 ms, and reverse mode brings it back, repeating
        // until stopBlink cancels it.
        blinkAnimator = ObjectAnimator.ofFloat(entrance, "alpha", 1, 0.25f).setDuration(750);
        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blinkAnimator.start();

    }

    /**
     * Cancels the blink, if any, and clears it so a later start creates a new one.
     */
    private void stopBlink() {
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
            blinkAnimator = null;
        }
    }
}
