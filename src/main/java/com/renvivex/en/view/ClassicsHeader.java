/*
 * Builds a pull-to-refresh header on SmartRefreshLayout's ClassicsAbstract. The constructor
 * inflates the library's header layout, styles it from the ClassicsHeader attributes, and sets the
 * "last updated" line. The refresh layout then calls onStateChanged and onFinish, which switch the
 * title text, the arrow animation and the failure styling. The update time is stored in
 * SharedPreferences under a key per context class. When the context is a FragmentActivity that
 * already holds fragments, the time is set to now and is not stored. The title strings are static
 * and shared by every header.
 */
package com.renvivex.en.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smart.drawable.ProgressDrawable;
import com.scwang.smart.refresh.classics.ArrowDrawable;
import com.scwang.smart.refresh.classics.ClassicsAbstract;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.renvivex.en.R;
import com.renvivex.en.util.AppUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 经典的下拉头部组件
 */
public class ClassicsHeader extends ClassicsAbstract<ClassicsHeader> implements RefreshHeader {

    //<editor-fold desc="常量字符串">
    /** 下拉刷新 */
    public static String pullingText;
    /** 释放立即刷新 */
    public static String releaseText;
    /** 正在刷新 */
    public static String refreshingText;
    /** 正在加载 */
    public static String loadingText;
    /** 刷新完成 */
    public static String finishText;
    /** 刷新失败 */
    public static String failedText;
    /** 释放进入二楼 */
    public static String secondaryText;
    /** 上次更新时间的格式 */
    public static String updateText;
    //</editor-fold>

    //<editor-fold desc="Key">
    public static final byte ID_TIME = 4;
    //</editor-fold>

    //<editor-fold desc="全局变量">
    protected Date lastUpdate;
    /**
     * The constructor appends the context's class name, so each activity class keeps its own time.
     */
    protected String lastUpdateKey = "LAST_UPDATE_TIME";
    protected boolean showLastUpdate = true;
    protected TextView lastUpdateView;
    /**
     * A SimpleDateFormat built from the updateText pattern; setDateFormat can replace it.
     */
    protected DateFormat dateFormat;
    /**
     * Stays null on the fragment path, which makes setLastUpdateTime skip saving.
     */
    protected SharedPreferences prefs;
    //</editor-fold>

    //<editor-fold desc="MainMethod">
    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 2.1.0's base class no longer creates the views; they come from the library's header layout.
        View.inflate(context, com.scwang.smart.refresh.header.classics.R.layout.srl_classics_header, this);
        mTitleText = (TextView) findViewById(com.scwang.smart.refresh.header.classics.R.id.srl_classics_title);
        mArrowView = (ImageView) findViewById(com.scwang.smart.refresh.header.classics.R.id.srl_classics_arrow);
        mProgressView = (ImageView) findViewById(com.scwang.smart.refresh.header.classics.R.id.srl_classics_progress);

        // Filled only while null, so a value assigned before the first header is built overrides
        // the resource for every header, and the first context's resources fix the text
        // afterwards.
        if (pullingText == null) pullingText = context.getString(R.string.srl_header_pulling);
        if (refreshingText == null) refreshingText = context.getString(R.string.srl_header_refreshing);
        if (loadingText == null) loadingText = context.getString(R.string.srl_header_loading);
        if (releaseText == null) releaseText = context.getString(R.string.srl_header_release);
        if (finishText == null) finishText = context.getString(R.string.srl_header_finish);
        if (failedText == null) failedText = context.getString(R.string.srl_header_failed);
        if (updateText == null) updateText = context.getString(R.string.srl_header_update);
        if (secondaryText == null) secondaryText = context.getString(R.string.srl_header_secondary);

        lastUpdateView = (TextView) findViewById(com.scwang.smart.refresh.header.classics.R.id.srl_classics_update);
        lastUpdateView.setTextColor(0xff7c7c7c);
        // updateText is used as the date pattern in the default locale, so the string resource
        // must be a valid SimpleDateFormat pattern.
        dateFormat = new SimpleDateFormat(updateText, Locale.getDefault());

        View arrowView = mArrowView;
        View progressView = mProgressView;
        final View timeView = lastUpdateView;
        final ViewGroup centerLayout = (ViewGroup) findViewById(com.scwang.smart.refresh.header.classics.R.id.srl_classics_center);

        // Indices are the library's named ClassicsHeader styleable indices.
        final TypedArray ta = context.obtainStyledAttributes(attrs,
                com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader);
        final LinearLayout.LayoutParams lpTime = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // No top margin unless srlTextTimeMarginTop is set.
        lpTime.topMargin = ta.getDimensionPixelSize(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlTextTimeMarginTop, SmartUtil.dp2px(0.0F));
        final RelativeLayout.LayoutParams lpArrow = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        final RelativeLayout.LayoutParams lpProgress = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
        // The arrow and the progress spinner share one right margin, 20dp by default.
        lpProgress.rightMargin = lpArrow.rightMargin = ta.getDimensionPixelSize(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlDrawableMarginRight, SmartUtil.dp2px(20.0F));

        // getLayoutDimension falls back to the current value, so the sizes from the inflated
        // layout stay when an attribute is missing.
        lpArrow.width = ta.getLayoutDimension(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlDrawableArrowSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlDrawableArrowSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlDrawableProgressSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlDrawableProgressSize, lpProgress.height);

        // Read after the separate sizes, so when srlDrawableSize is set it overrides them for both views.
        lpArrow.width = ta.getLayoutDimension(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlDrawableSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlDrawableSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlDrawableSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlDrawableSize, lpProgress.height);

        mFinishDuration = ta.getInt(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlFinishDuration, mFinishDuration);
        showLastUpdate = ta.getBoolean(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlEnableLastTime, showLastUpdate);
        // The attribute holds an ordinal into SpinnerStyle.values, with the base class's current
        // style as the default.
        mSpinnerStyle = SpinnerStyle.values[ta.getInt(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlClassicsSpinnerStyle, mSpinnerStyle.ordinal)];

        // Without a custom arrow, a drawn arrow in grey 0xff666666 is used; the progress view
        // below gets the same fallback.
        if (ta.hasValue(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlDrawableArrow)) {
            mArrowView.setImageDrawable(ta.getDrawable(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlDrawableArrow));
        } else {
            mArrowDrawable = new ArrowDrawable();
            mArrowDrawable.setColor(0xff666666);
            mArrowView.setImageDrawable(mArrowDrawable);
        }
        if (ta.hasValue(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlDrawableProgress)) {
            mProgressView.setImageDrawable(ta.getDrawable(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlDrawableProgress));
        } else {
            mProgressDrawable = new ProgressDrawable();
            mProgressDrawable.setColor(0xff666666);
            mProgressView.setImageDrawable(mProgressDrawable);
        }
        if (ta.hasValue(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlTextSizeTitle)) {
            // Pixels, matching getDimensionPixelSize; the fallback sets the size in sp.
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlTextSizeTitle, SmartUtil.dp2px(16.0F)));
        } else {
            // The one-argument setTextSize uses sp, so the default title is 16sp; the time line
            // below defaults to 12sp.
            mTitleText.setTextSize(16.0F);
        }
        if (ta.hasValue(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlTextSizeTime)) {
            lastUpdateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlTextSizeTime, SmartUtil.dp2px(12.0F)));
        } else {
            lastUpdateView.setTextSize(12.0F);
        }

        if (ta.hasValue(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlPrimaryColor)) {
            setPrimaryColor(ta.getColor(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlPrimaryColor, 0));
        }
        if (ta.hasValue(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlAccentColor)) {
            // Goes through the override below, which also tints the time text.
            setAccentColor(ta.getColor(com.scwang.smart.refresh.header.classics.R.styleable.ClassicsHeader_srlAccentColor, 0));
        }
        // Recycled only after the last attribute read, since the TypedArray cannot be used
        // afterwards.
        ta.recycle();

        // Added with LinearLayout params, which setTextTimeMarginTop relies on when it casts.
        timeView.setId(ID_TIME);
        timeView.setVisibility(showLastUpdate ? VISIBLE : GONE);
        centerLayout.updateViewLayout(timeView, lpTime);

        // Layout previews show the refreshing text; at run time the header starts on the pulling
        // text.
        mTitleText.setText(isInEditMode() ? refreshingText : pullingText);
        try {
            // A FragmentActivity that already holds fragments shows the current time and returns
            // before the key and prefs are set, so nothing is saved. Any Throwable from this
            // lookup is printed and falls through to the saved time.
            if (context instanceof FragmentActivity) {
                FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
                if (manager != null) {
                    List<Fragment> fragments = manager.getFragments();
                    if (fragments != null && fragments.size() > 0) {
                        setLastUpdateTime(new Date());
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        lastUpdateKey += context.getClass().getName();
        prefs = context.getSharedPreferences("ClassicsHeader", Context.MODE_PRIVATE);
        // Reads the saved time, or now if none was saved, and setLastUpdateTime writes it straight
        // back.
        setLastUpdateTime(new Date(prefs.getLong(lastUpdateKey, System.currentTimeMillis())));
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Success restores the normal colour, clears any error icon and refreshes the time, except
        // after setLastUpdateText has replaced the time with text. Failure turns the title red and
        // puts an error icon 10dp to its left.
        if (success) {
            mTitleText.setTextColor(getContext().getResources().getColor(R.color.black_aa));
            mTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mTitleText.setText(finishText);
            if (lastUpdate != null) setLastUpdateTime(new Date());
        } else {
            mTitleText.setTextColor(getContext().getResources().getColor(R.color.red));
            mTitleText.setText(failedText);
            mTitleText.setCompoundDrawablePadding(AppUtil.dp(10));
            mTitleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_network_error, 0, 0, 0);
        }
        // The base class returns how long the finished state stays on screen.
        return super.onFinish(refreshLayout, success);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout,
                  @NonNull RefreshState oldState,
                  @NonNull RefreshState newState) {
        View arrowView = mArrowView;
        View timeView = lastUpdateView;
        // Every state change resets colour and icon, so failure styling from onFinish does not
        // carry into the next pull.
        mTitleText.setTextColor(getContext().getResources().getColor(R.color.black_aa));
        mTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        switch (newState) {
            case None:
                // No break, so None also runs the PullDownToRefresh steps: pulling text, visible
                // arrow, rotation back to 0.
                timeView.setVisibility(showLastUpdate ? VISIBLE : GONE);
            case PullDownToRefresh:
                mTitleText.setText(pullingText);
                arrowView.setVisibility(VISIBLE);
                arrowView.animate().rotation(0);
                break;
            case Refreshing:
            case RefreshReleased:
                mTitleText.setText(refreshingText);
                arrowView.setVisibility(GONE);
                break;
            case ReleaseToRefresh:
                mTitleText.setText(releaseText);
                // Arrow flips 180 degrees to point up while a release will refresh.
                arrowView.animate().rotation(180);
                break;
            case ReleaseToTwoLevel:
                mTitleText.setText(secondaryText);
                arrowView.animate().rotation(0);
                break;
            case Loading:
                arrowView.setVisibility(GONE);
                // INVISIBLE keeps the time line's space during loading, so the header height does
                // not jump.
                timeView.setVisibility(showLastUpdate ? INVISIBLE : GONE);
                mTitleText.setText(loadingText);
                break;
            default:
                break;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Method">
    public ClassicsHeader setLastUpdateTime(Date time) {
        lastUpdate = time;
        // The time is formatted for display, then saved only when prefs exist and the view is not
        // in edit mode; apply writes asynchronously.
        lastUpdateView.setText(dateFormat.format(time));
        if (prefs != null && !isInEditMode()) {
            prefs.edit().putLong(lastUpdateKey, time.getTime()).apply();
        }
        return this;
    }

    public ClassicsHeader setDateFormat(DateFormat format) {
        this.dateFormat = format;
        // Only a real time is reformatted; text set by setLastUpdateText is left as it is.
        if (lastUpdate != null) {
            lastUpdateView.setText(dateFormat.format(lastUpdate));
        }
        return this;
    }

    public ClassicsHeader setLastUpdateText(CharSequence text) {
        // Clearing the time stops onFinish and setDateFormat from overwriting this text.
        lastUpdate = null;
        lastUpdateView.setText(text);
        return this;
    }

    public ClassicsHeader setAccentColor(@ColorInt int accentColor) {
        // Keeps the accent's RGB with alpha 0xcc. For example, 0xff336699 becomes 0xcc336699.
        lastUpdateView.setTextColor(0xcc000000 | (accentColor & 0x00ffffff));
        return super.setAccentColor(accentColor);
    }

    public ClassicsHeader setShowLastUpdate(boolean show) {
        // Stores the flag and applies it in one step; a remeasure is requested because the header
        // height changes, when the header is attached to a refresh kernel.
        lastUpdateView.setVisibility((showLastUpdate = show) ? VISIBLE : GONE);
        if (mRefreshKernel != null) {
            mRefreshKernel.requestRemeasureHeightFor(this);
        }
        return this;
    }

    public ClassicsHeader setTextSizeTime(float size) {
        // The size is taken in sp, as with TextView.setTextSize(float).
        lastUpdateView.setTextSize(size);
        if (mRefreshKernel != null) {
            mRefreshKernel.requestRemeasureHeightFor(this);
        }
        return this;
    }

    public ClassicsHeader setTextTimeMarginTop(float dp) {
        View timeView = lastUpdateView;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) timeView.getLayoutParams();
        // Converts dp to pixels, so 8dp on a density-2 screen gives about 16px.
        lp.topMargin = SmartUtil.dp2px(dp);
        timeView.setLayoutParams(lp);
        return this;
    }
    //</editor-fold>

}
