package com.renvivex.en.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.en.R;

/**
 * Left icon with progression button view which will set image view on the left side of text view
 */

public class LeftProgressingButton extends FrameLayout implements View.OnClickListener {
    private static final int MSG_ROTATE = 0x1234;
    private static final int ROTATE_INTERVAL = 100;

    private Matrix matrix = new Matrix();
    private int rotationStep;
    private TextView textView;
    private ImageView imageView;
    private int progressingRes;
    private int idleRes;
    private int size;
    private int centerOffset;
    private View.OnClickListener clickListener;
    private boolean autoProgressing = true;
    /**
     * Runs on the main looper. Each tick rotates by rotationStep around the image center and posts
     * the next tick, so the loop runs until its messages are removed.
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

    public LeftProgressingButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    public LeftProgressingButton(@NonNull Context context) {
        this(context, null, 0);
    }

    public LeftProgressingButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Read and set layout attributes function which will read progressing button attributes from
     * attrs and set TextView, ImageView View Size and other attributes
     * @param context the context Android application interface to global information of application
     *               environment
     * @param attrs the AttributeSet indicates layout view resource of text view and image view
     *
     */
    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LeftProgressingButton);
            // Integer step per 100 ms tick: a count of 8 gives 45 degrees, one full turn in 800
            // ms. The default count of 1 gives 360, so the image looks still.
            rotationStep = 360 / typedArray.getInt(R.styleable.LeftProgressingButton_lpbRotationSteps, 1);
            progressingRes = typedArray.getResourceId(R.styleable.LeftProgressingButton_lpbProgressingSrc, 0);
            idleRes = typedArray.getResourceId(R.styleable.LeftProgressingButton_lpbIdleSrc, 0);
            size = typedArray.getDimensionPixelSize(R.styleable.LeftProgressingButton_lpbImageSize, 0);
            // The bitmap is decoded only to read its width. MATRIX scale type draws from the
            // top-left, so the offset centers it: size 48 and width 32 give 8.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), progressingRes);
            centerOffset = (size - bitmap.getWidth()) / 2;
            createText(typedArray.getString(R.styleable.LeftProgressingButton_lpbText),
                    typedArray.getDimensionPixelSize(R.styleable.LeftProgressingButton_lpbTextSize, 0),
                    typedArray.getColor(R.styleable.LeftProgressingButton_lpbTextColor, 0),
                    typedArray.getDimensionPixelSize(R.styleable.LeftProgressingButton_lpbTextMarginLeft, 0));
            createImageView();
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(imageView);
            layout.addView(textView);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layout.setGravity(Gravity.CENTER_VERTICAL);
            addView(layout, layoutParams);
            typedArray.recycle();
        }

        // Registers this view as its own click handler even without attrs; the overridden
        // setOnClickListener only stores the external listener.
        super.setOnClickListener(this);
    }

    /**
     * Create text function which will set button text view from XML resource attributes
     * @param text the parameter string of button text view parameter
     * @param textSize the parameter int of button text view size parameter
     * @param textColor the parameter int of button text view color parameter
     */
    private void createText(String text, int textSize, int textColor, int left) {
        textView = new TextView(getContext());
        textView.setTextColor(textColor);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = left;
        textView.setLayoutParams(layoutParams);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Stores the listener instead of registering it, so onClick can start progressing first
        // and then forward the click.
        this.clickListener = l;
    }

    @Override
    public void onClick(View v) {
        // Auto mode blocks further clicks before the spinner starts, so repeated taps cannot
        // restart it.
        if (autoProgressing) {
            setClickable(false);
            setProgressing(true);
        }

        if (null != clickListener) {
            clickListener.onClick(v);
        }
    }

    /**
     * Set the button whether the progressing is auto starting or not
     * @param auto the parameter boolean for auto indicates that the progressing is auto starting or
     *             not
     */
    public void setAutoProgressing(boolean auto) {
        autoProgressing = auto;
    }

    public void startProgressing() {
        setClickable(false);
        if (null != textView) {
            textView.setVisibility(GONE);
        }
        setProgressing(true);
    }

    /**
     * Set progressing button progressing function which will set progressing button image view
     * rotation
     * @param isProgressing the parameter boolean for progressing indicates that the button is
     *                      progressing or not
     */
    public void setProgressing(boolean isProgressing) {
        // Clearing the matrix and pending ticks first keeps repeated calls from stacking rotations
        // or running two loops.
        matrix.reset();
        rotateHandler.removeMessages(MSG_ROTATE);
        // Built in code, without attributes, the button has no image to turn.
        if (null == imageView) {
            return;
        }

        if (isProgressing) {
            // The centering translate comes first, so later rotations about the view center turn
            // the bitmap about its own center.
            matrix.postTranslate(centerOffset, centerOffset);
            imageView.setImageResource(progressingRes);
            rotateHandler.sendEmptyMessageDelayed(MSG_ROTATE, ROTATE_INTERVAL);
        } else {
            imageView.setImageResource(idleRes);
        }
        imageView.setImageMatrix(matrix);
    }

    @Override
    protected void onDetachedFromWindow() {
        rotateHandler.removeCallbacksAndMessages(null);

        super.onDetachedFromWindow();
    }

    /**
     * Create image view function which will create progressing button image view from the XML
     * layout attributes
     */
    private void createImageView() {
        imageView = new ImageView(getContext());
        imageView.setImageResource(idleRes);
        // MATRIX is required for setImageMatrix to have any effect; the view is a size by size
        // square.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        imageView.setLayoutParams(layoutParams);
    }
}
