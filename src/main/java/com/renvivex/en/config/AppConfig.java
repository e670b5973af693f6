package com.renvivex.en.config;

import com.renvivex.en.App;
import com.renvivex.en.R;

/**
 * Server addresses. They come from res/values/config.xml; a test or the start command can set
 * others with the setters (null or 0 returns to the resource).
 */
public class AppConfig {

    private static String cloudBaseUrl;
    private static String misHost;
    private static int misPort;

    /**
     * The cloud's base address, ending with "/".
     */
    public static String getCloudBaseUrl() {
        String url = cloudBaseUrl != null ? cloudBaseUrl : App.getContext().getString(R.string.cloud_base_url);
        return url.endsWith("/") ? url : url + "/";
    }

    public static void setCloudBaseUrl(String url) {
        cloudBaseUrl = url;
    }

    public static String getMisHost() {
        return misHost != null ? misHost : App.getContext().getString(R.string.mis_host);
    }

    public static void setMisHost(String host) {
        misHost = host;
    }

    public static int getMisPort() {
        return misPort != 0 ? misPort : App.getContext().getResources().getInteger(R.integer.mis_port);
    }

    public static void setMisPort(int port) {
        misPort = port;
    }

    /**
     * The cloud's H5 pages.
     */
    public static class UrlConfig {

        public static String getCoursewareListUrl() {
            return getCloudBaseUrl() + "h5/courseware/list";
        }
    }
}
