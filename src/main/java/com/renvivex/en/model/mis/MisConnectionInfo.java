/*
 * Holds whether a connection is up; the flag is false until set.
 */
package com.renvivex.en.model.mis;

public class MisConnectionInfo {
    private boolean connected;

    public boolean getConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
