/*
 * Spins its drawable in 45-degree steps every 100 ms through main-thread Handler messages, from
 * attach to detach. The first tick on which both the drawable and the view have a width scales the
 * image matrix so the drawable fills the view's width. Each later tick adds a rotation about the
 * view's center to the same matrix.
 */
package com.renvivex.en.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProgressView extends ImageView {
    /**
     * Keeps its state across ticks and across reattachments, so the scale and the rotation build
     * up.
     */
    private Matrix matrix = new Matrix();
    private static final int MSG_ROTATE = 0x1234;
    private static final int ROTATE_INTERVAL = 100;
    private static final int ROTATE_ANGLE = 45;
    /**
     * Stays 0 until the scale is applied, so it makes the scaling happen only once.
     */
    private int drawableWidth;
    private Handler rotateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ROTATE) {
                // Before layout or without a drawable, the tick draws nothing but still
                // reschedules, so it waits until both are ready.
                if (null != getDrawable() && getDrawable().getBounds().width() != 0
                        && getWidth() != 0) {
                    if (drawableWidth == 0) {
                        drawableWidth = getDrawable().getBounds().width();
                        // For example, a 48px view and a 24px drawable give a scale of 2.
                        float scale = (float) getWidth() / drawableWidth;
                        matrix.postScale(scale, scale);
                    }
                    matrix.postRotate(ROTATE_ANGLE, getWidth() / 2, getHeight() / 2);
                    setImageMatrix(matrix);
                }
                // The loop reschedules itself, so only removeMessages stops it.
                rotateHandler.sendEmptyMessageDelayed(MSG_ROTATE, ROTATE_INTERVAL);
            }
        }
    };

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    public ProgressView(Context context) {
        this(context, null, 0);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        // The image matrix is only applied when the scale type is MATRIX.
        setScaleType(ScaleType.MATRIX);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Clearing first keeps repeated attaches from running two loops at once.
        rotateHandler.removeMessages(MSG_ROTATE);
        rotateHandler.sendEmptyMessageDelayed(MSG_ROTATE, ROTATE_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        rotateHandler.removeMessages(MSG_ROTATE);
    }
}
