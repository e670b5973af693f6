package com.renvivex.en.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.TextView;

import com.renvivex.en.R;

/**
 * A text button that counts down when tapped, once setupCountDown has armed it: disabled and
 * showing the seconds left while counting, then showing the end hint and enabled again.
 */
@SuppressLint("AppCompatCustomView")
public class CountDownButton extends TextView {

    private String endHintText;
    /**
     * A format string taking the seconds left as its one integer argument.
     */
    private int countDownTextResId;
    private CountDownTimer timer;

    public CountDownButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{getResources().getColor(R.color.view_text_disabled),
                        getResources().getColor(R.color.view_accent)}));
    }

    /**
     * Shown until the first countdown starts.
     */
    public void setStartHintText(String text) {
        setText(text);
    }

    /**
     * Shown when a countdown ends or is cancelled.
     */
    public void setEndHintText(String text) {
        endHintText = text;
    }

    public void setCountDownTextResId(int resId) {
        countDownTextResId = resId;
    }

    /**
     * Arms a countdown from totalMs, updating the text every intervalMs; a tap starts it. An armed
     * or running countdown is replaced.
     */
    public void setupCountDown(long totalMs, long intervalMs) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(totalMs, intervalMs) {
            @Override
            public void onTick(long millisUntilFinished) {
                showSecondsLeft(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                showEnd();
            }
        };
    }

    @Override
    public boolean performClick() {
        if (timer != null) {
            setEnabled(false);
            timer.start();
        }
        return super.performClick();
    }

    public void cancelCountDown() {
        if (timer != null) {
            timer.cancel();
        }
        showEnd();
    }

    private void showSecondsLeft(long millisLeft) {
        // Rounded up, so 59.5 s left shows 60.
        long seconds = (millisLeft + 999) / 1000;
        setText(getContext().getString(countDownTextResId, seconds));
    }

    private void showEnd() {
        setText(endHintText);
        setEnabled(true);
    }
}
