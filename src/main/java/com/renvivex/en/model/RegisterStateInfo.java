/*
 * Single boolean flag, false until setUsed is called with true.
 */
package com.renvivex.en.model;

public class RegisterStateInfo {
    private boolean isUsed;

    public boolean isUsed() {
        return isUsed;
    }

    public void setUsed(boolean used) {
        isUsed = used;
    }
}
