/*
 * Stand-in for the maker's report library (com.renvivex.fridayreport), which no registry
 * serves: the device id is the platform's ANDROID_ID.
 */
package com.renvivex.fridayreport.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
