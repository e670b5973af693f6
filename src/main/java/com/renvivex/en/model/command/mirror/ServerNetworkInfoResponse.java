/*
 * Sequenced reply holding a result code, its reason text and the host network entries. It has the
 * mirror response's fields without the video and audio ports, and all values are stored unchecked.
 */
package com.renvivex.en.model.command.mirror;

public class ServerNetworkInfoResponse extends SeqBaseMessage {
    private int resultType;
    private String resultReason;

    private NetworkInfo[] hostNetwork;

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public String getResultReason() {
        return resultReason;
    }

    public void setResultReason(String resultReason) {
        this.resultReason = resultReason;
    }

    public NetworkInfo[] getHostNetwork() {
        return hostNetwork;
    }

    public void setHostNetwork(NetworkInfo[] hostNetwork) {
        this.hostNetwork = hostNetwork;
    }
}
