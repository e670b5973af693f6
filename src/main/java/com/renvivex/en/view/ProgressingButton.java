package com.renvivex.en.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.en.R;

/**
 * Progressing button which will read string resource to show the progressing button text and image
 */

public class ProgressingButton extends FrameLayout implements View.OnClickListener {
    private static final int MSG_ROTATE = 0x1234;
    private static final int ROTATE_INTERVAL = 100;

    private Matrix matrix = new Matrix();
    private int rotationStep;
    private TextView textView;
    private ImageView imageView;
    private int progressingRes;
    private int size;
    private View.OnClickListener clickListener;
    private boolean autoProgressing = true;
    /**
     * Each tick rotates by rotationStep around the image center and posts the next, so the loop
     * runs until its messages are removed.
     */
    private Handler rotateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ROTATE) {
                matrix.postRotate(rotationStep, imageView.getWidth() / 2, imageView.getHeight() / 2);
                imageView.setImageMatrix(matrix);
                rotateHandler.sendEmptyMessageDelayed(MSG_ROTATE, ROTATE_INTERVAL);
            }
        }
    };

    public ProgressingButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    public ProgressingButton(@NonNull Context context) {
        this(context, null, 0);
    }

    public ProgressingButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Set read attributes function which will get the progressing button attributes and set some
     * attributes into it
     * @param context the Android application environment
     * @param attrs the attribute set which is used to show text and view attributes
     */
    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressingButton);
            createText(typedArray.getString(R.styleable.ProgressingButton_pbText),
                    typedArray.getDimensionPixelSize(R.styleable.ProgressingButton_pbTextSize, 0),
                    typedArray.getColor(R.styleable.ProgressingButton_pbTextColor, 0));
            // Integer step per 100 ms tick: a count of 8 gives 45 degrees; the default count of 1
            // gives 360, so the image looks still.
            rotationStep = 360 / typedArray.getInt(R.styleable.ProgressingButton_pbRotationSteps, 1);
            progressingRes = typedArray.getResourceId(R.styleable.ProgressingButton_pbProgressingSrc, 0);
            size = typedArray.getDimensionPixelSize(R.styleable.ProgressingButton_pbImageSize, 0);
            typedArray.recycle();
        }

        // Registers this view as its own click handler even without attrs; the overridden
        // setOnClickListener only stores the external listener.
        super.setOnClickListener(this);
    }

    /**
     * set button view attribute function which will set the button view text, font size and text
     * color information
     * @param text the parameter string of button text view parameter
     * @param textSize the parameter int of button text view size parameter
     * @param textColor the parameter int of button text view color parameter
     */
    private void createText(String text, int textSize, int textColor) {
        textView = new TextView(getContext());
        textView.setTextColor(textColor);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(layoutParams);
        addView(textView);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Stored rather than registered, so onClick can start progressing before forwarding the
        // click.
        this.clickListener = l;
    }

    @Override
    public void onClick(View v) {
        // Auto mode swaps the text for the spinner and disables clicks before the external
        // listener runs.
        if (autoProgressing) {
            startProgressing();
        }

        if (null != clickListener) {
            clickListener.onClick(v);
        }
    }

    /**
     * Set the progressing button whether auto progressing or not
     * @param auto is the auto progressing value or not
     */
    public void setAutoProgressing(boolean auto) {
        autoProgressing = auto;
    }

    public void startProgressing() {
        setClickable(false);
        // Built in code, without attributes, the button has no text.
        if (null != textView) {
            textView.setVisibility(GONE);
        }
        addProgressImage();
    }

    public void stopProgressing() {
        // Removes the spinner image from its parent, if present, before the text and clicks come
        // back.
        if (null != imageView && null != imageView.getParent()) {
            ((ViewGroup)imageView.getParent()).removeView(imageView);
        }

        if (null != textView) {
            textView.setVisibility(VISIBLE);
        }
        setClickable(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending ticks so the self-posting loop ends once detached.
        rotateHandler.removeCallbacksAndMessages(null);

        super.onDetachedFromWindow();
    }

    /**
     * Add progress image function which will create progressing button image progressing image view
     */
    private void addProgressImage() {
        // Each call creates and adds a new image view, centered in a size by size square.
        imageView = new ImageView(getContext());
        imageView.setImageResource(progressingRes);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        LayoutParams layoutParams = new LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        addView(imageView);

        // Removing first ensures only one tick loop runs.
        rotateHandler.removeMessages(MSG_ROTATE);
        rotateHandler.sendEmptyMessageDelayed(MSG_ROTATE, ROTATE_INTERVAL);
    }
}
