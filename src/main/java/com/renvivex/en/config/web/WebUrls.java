package com.renvivex.en.config.web;

import com.renvivex.en.config.AppConfig;

/**
 * Web pages opened in the browser screen, under the cloud's address.
 */
public class WebUrls {

    public static String getOfficialSite() {
        return AppConfig.getCloudBaseUrl() + "h5/official";
    }
}
