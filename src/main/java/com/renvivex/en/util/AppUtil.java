package com.renvivex.en.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.renvivex.en.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Device and app facts and small platform helpers.
 */
public class AppUtil {

    private static boolean initialized;

    private static String versionName;

    /**
     * Configuration.SCREENLAYOUT_SIZE_* of this device.
     */
    private static int screenType;

    private static PowerManager.WakeLock wakeLock;

    /**
     * Reads the version name and the screen size class once, at launch.
     */
    public static void init() {
        Context context = App.getContext();
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        screenType = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        initialized = true;
    }

    public static String getVersionName() {
        if (!initialized) {
            init();
        }
        return versionName;
    }

    /**
     * The screen size class, one of Configuration.SCREENLAYOUT_SIZE_SMALL, _NORMAL, _LARGE and
     * _XLARGE.
     */
    public static int getScreenType() {
        if (!initialized) {
            init();
        }
        return screenType;
    }

    /**
     * A large or extra-large screen counts as a tablet.
     */
    public static boolean isTablet() {
        return getScreenType() >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Opens the system's details page of the package, where its permissions are granted.
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Formats a time given in seconds since the epoch, e.g. an expiry date.
     */
    public static String formatDate(String pattern, long seconds) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    /**
     * The external storage directory, without a trailing separator.
     */
    public static String getStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Whether the app's process is in the foreground.
     */
    public static boolean isAppActive(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Keeps the CPU running until releaseWakeLock; a second call while held does nothing.
     */
    public static synchronized void acquireWakeLock(Context context) {
        if (wakeLock != null) {
            return;
        }
        PowerManager manager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "en:AppUtil");
        wakeLock.acquire();
    }

    public static synchronized void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }

    /**
     * dp to pixels on this screen, rounded.
     */
    public static int dp(int dp) {
        return Math.round(dp * App.getContext().getResources().getDisplayMetrics().density);
    }
}
