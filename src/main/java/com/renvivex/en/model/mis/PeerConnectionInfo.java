/*
 * Adds a peer platform code to the inherited connected flag; the code is 0 until set.
 */
package com.renvivex.en.model.mis;

public class PeerConnectionInfo extends MisConnectionInfo {
    private int peerPlatform;

    public int getPeerPlatform() {
        return peerPlatform;
    }

    public void setPeerPlatform(int peerPlatform) {
        this.peerPlatform = peerPlatform;
    }
}
