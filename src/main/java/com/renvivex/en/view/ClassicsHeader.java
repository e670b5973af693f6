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
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.f.a;
import com.scwang.smartrefresh.layout.f.e;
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
public class ClassicsHeader extends com.scwang.smartrefresh.layout.f.c implements g {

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
     * Suffixed with the host context's class name, so each activity class keeps its own stored
     * time.
     */
    protected String lastUpdateKey = "LAST_UPDATE_TIME";
    protected boolean showLastUpdate = true;
    protected TextView lastUpdateView;
    protected DateFormat dateFormat;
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

        // These strings are static and shared by every header. They load from resources once, and
        // a value assigned before the first construction is kept.
        if (pullingText == null) pullingText = context.getString(R.string.srl_header_pulling);
        if (refreshingText == null) refreshingText = context.getString(R.string.srl_header_refreshing);
        if (loadingText == null) loadingText = context.getString(R.string.srl_header_loading);
        if (releaseText == null) releaseText = context.getString(R.string.srl_header_release);
        if (finishText == null) finishText = context.getString(R.string.srl_header_finish);
        if (failedText == null) failedText = context.getString(R.string.srl_header_failed);
        if (updateText == null) updateText = context.getString(R.string.srl_header_update);
        if (secondaryText == null) secondaryText = context.getString(R.string.srl_header_secondary);

        lastUpdateView = new TextView(context);
        lastUpdateView.setTextColor(0xff7c7c7c);
        // Must follow the string loading, because updateText is the date pattern.
        dateFormat = new SimpleDateFormat(updateText, Locale.getDefault());

        View arrowView = t;
        View progressView = u;
        final View timeView = lastUpdateView;
        final ViewGroup centerLayout = v;

        final com.scwang.smartrefresh.layout.h.b util = new com.scwang.smartrefresh.layout.h.b();
        // Indices are positional in the library's ClassicsHeader styleable array.
        final TypedArray ta = context.obtainStyledAttributes(attrs,
                com.scwang.smartrefresh.layout.R.styleable.ClassicsHeader);
        final LinearLayout.LayoutParams lpTime = new LinearLayout.LayoutParams(-2, -2);
        lpTime.topMargin = ta.getDimensionPixelSize(13, util.b(0.0F));
        final RelativeLayout.LayoutParams lpArrow = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        final RelativeLayout.LayoutParams lpProgress = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
        // Arrow and progress share one right margin.
        lpProgress.rightMargin = lpArrow.rightMargin = ta.getDimensionPixelSize(4, util.b(20.0F));

        // getLayoutDimension keeps the current size when the attribute is absent.
        lpArrow.width = ta.getLayoutDimension(3, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(3, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(6, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(6, lpProgress.height);

        // Read after the separate sizes, so when index 7 is set it overrides them for both views.
        lpArrow.width = ta.getLayoutDimension(7, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(7, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(7, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(7, lpProgress.height);

        F = ta.getInt(9, F);
        showLastUpdate = ta.getBoolean(8, showLastUpdate);
        // The stored int is used as an ordinal, and a value outside the enum range throws.
        B = com.scwang.smartrefresh.layout.b.c.values()[ta.getInt(1, B.ordinal())];

        if (ta.hasValue(2)) {
            t.setImageDrawable(ta.getDrawable(2));
        } else {
            x = new a();
            x.a(0xff666666);
            t.setImageDrawable(x);
        }
        if (ta.hasValue(5)) {
            u.setImageDrawable(ta.getDrawable(5));
        } else {
            y_2 = new e();
            y_2.a(0xff666666);
            u.setImageDrawable(y_2);
        }
        if (ta.hasValue(12)) {
            // Unit 0 is pixels, matching getDimensionPixelSize; the fallback sets the size in sp.
            s.setTextSize(0, ta.getDimensionPixelSize(12, com.scwang.smartrefresh.layout.h.b.a(16.0F)));
        } else {
            s.setTextSize(16.0F);
        }
        if (ta.hasValue(11)) {
            lastUpdateView.setTextSize(0, ta.getDimensionPixelSize(11, com.scwang.smartrefresh.layout.h.b.a(12.0F)));
        } else {
            lastUpdateView.setTextSize(12.0F);
        }

        if (ta.hasValue(10)) {
            e(ta.getColor(10, 0));
        }
        if (ta.hasValue(0)) {
            // Overrides the time text color set when the view was created.
            setAccentColor(ta.getColor(0, 0));
        }
        ta.recycle();

        // Added with LinearLayout params, which setTopMargin relies on when it casts.
        timeView.setId(ID_TIME);
        timeView.setVisibility(showLastUpdate ? VISIBLE : GONE);
        centerLayout.addView(timeView, lpTime);

        // The layout preview shows the refreshing text.
        s.setText(isInEditMode() ? refreshingText : pullingText);
        try {
            // Inside a FragmentActivity that already has fragments, the time is set to now and
            // prefs stays null, so this header never persists its time.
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
            // Any failure here falls through to the stored-time path.
            e.printStackTrace();
        }
        lastUpdateKey += context.getClass().getName();
        prefs = context.getSharedPreferences("ClassicsHeader", Context.MODE_PRIVATE);
        // With no stored value, the current time is shown.
        setLastUpdateTime(new Date(prefs.getLong(lastUpdateKey, System.currentTimeMillis())));
    }

    /**
     * 设置强调颜色
     */
    @Override
    public com.scwang.smartrefresh.layout.f.c b(@ColorInt int primaryColor) {
        return setAccentColor(primaryColor);
    }

    @Override
    public int a(@NonNull j refreshLayout, boolean success) {
        // Success restores normal styling and stamps now unless custom text replaced the time.
        // Failure shows red text with an error icon, which the next state change clears.
        if (success) {
            s.setTextColor(getContext().getResources().getColor(R.color.black_aa));
            s.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            s.setText(finishText);
            if (lastUpdate != null) setLastUpdateTime(new Date());
        } else {
            s.setTextColor(getContext().getResources().getColor(R.color.red));
            s.setText(failedText);
            s.setCompoundDrawablePadding(AppUtil.dp(10));
            s.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_network_error, 0, 0, 0);
        }
        return super.a(refreshLayout, success);
    }

    @Override
    public void a(@NonNull j refreshLayout,
                  @NonNull com.scwang.smartrefresh.layout.b.b oldState,
                  @NonNull com.scwang.smartrefresh.layout.b.b newState) {
        View arrowView = t;
        View timeView = lastUpdateView;
        // Reset on every transition so failure styling from a finished refresh does not linger.
        s.setTextColor(getContext().getResources().getColor(R.color.black_aa));
        s.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        switch (newState) {
            // None has no break and falls through, so it also shows the pulling text and the
            // upright arrow.
            case None:
                timeView.setVisibility(showLastUpdate ? VISIBLE : GONE);
            case PullDownToRefresh:
                s.setText(pullingText);
                arrowView.setVisibility(VISIBLE);
                arrowView.animate().rotation(0);
                break;
            case Refreshing:
            case RefreshReleased:
                s.setText(refreshingText);
                arrowView.setVisibility(GONE);
                break;
            case ReleaseToRefresh:
                s.setText(releaseText);
                arrowView.animate().rotation(180);
                break;
            case ReleaseToTwoLevel:
                s.setText(secondaryText);
                arrowView.animate().rotation(0);
                break;
            case Loading:
                arrowView.setVisibility(GONE);
                // INVISIBLE keeps the time view's space while loading; GONE removes it when the
                // time is hidden.
                timeView.setVisibility(showLastUpdate ? INVISIBLE : GONE);
                s.setText(loadingText);
                break;
            default:
                break;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Method">
    public ClassicsHeader setLastUpdateTime(Date time) {
        lastUpdate = time;
        lastUpdateView.setText(dateFormat.format(time));
        // Persists only when prefs was set in the constructor and not in edit mode.
        if (prefs != null && !isInEditMode()) {
            prefs.edit().putLong(lastUpdateKey, time.getTime()).apply();
        }
        return this;
    }

    public ClassicsHeader setDateFormat(DateFormat format) {
        this.dateFormat = format;
        // While custom text is showing, lastUpdate is null and the text is kept.
        if (lastUpdate != null) {
            lastUpdateView.setText(dateFormat.format(lastUpdate));
        }
        return this;
    }

    public ClassicsHeader setLastUpdateText(CharSequence text) {
        // Clearing lastUpdate stops a later successful refresh or date format change from
        // overwriting this text.
        lastUpdate = null;
        lastUpdateView.setText(text);
        return this;
    }

    public com.scwang.smartrefresh.layout.d.b setAccentColor(@ColorInt int accentColor) {
        // Keeps the RGB and forces alpha to 0xcc. Example: 0xff3366ff becomes 0xcc3366ff.
        lastUpdateView.setTextColor(0xcc000000 | (accentColor & 0x00ffffff));
        return (com.scwang.smartrefresh.layout.d.b) super.b(accentColor);
    }

    public ClassicsHeader setShowLastUpdate(boolean show) {
        // The assignment also updates showLastUpdate, which the state changes read.
        lastUpdateView.setVisibility((showLastUpdate = show) ? VISIBLE : GONE);
        if (w != null) {
            w.a(this);
        }
        return this;
    }

    public ClassicsHeader setTextSizeOf(float size) {
        lastUpdateView.setTextSize(size);
        if (w != null) {
            w.a(this);
        }
        return this;
    }

    public ClassicsHeader setTopMargin(float val) {
        View timeView = lastUpdateView;
        // The cast holds because the time view was added with LinearLayout params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) timeView.getLayoutParams();
        lp.topMargin = com.scwang.smartrefresh.layout.h.b.a(val);
        timeView.setLayoutParams(lp);
        return this;
    }
    //</editor-fold>

}
