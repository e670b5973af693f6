/*
 * Holds an app key and app type as shared static constants.
 */
package com.renvivex.enmobile.peerconnection;

public class Constants {

    public static final String MIS_APP_KEY = "YOUR_MIS_APP_KEY";
    public static final int MIS_APP_TYPE = 17;

    /**
     * Private constructor prevents creating instances.
     */
    private Constants() {}
}
