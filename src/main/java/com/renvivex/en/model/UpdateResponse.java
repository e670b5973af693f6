/*
 * Cloud response whose data field carries the newest version's UpdateInfo.
 */
package com.renvivex.en.model;

public class UpdateResponse extends HttpBaseInfo {
    private UpdateInfo data;

    public UpdateInfo getData() {
        return data;
    }
}
