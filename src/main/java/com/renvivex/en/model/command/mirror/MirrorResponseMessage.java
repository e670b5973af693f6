/*
 * Data holder for a sequenced command reply. It carries a result code with its reason text,
 * separate video and audio port numbers, and an array of host network entries, and it checks none
 * of the values set on it.
 */
package com.renvivex.en.model.command.mirror;

public class MirrorResponseMessage extends SeqBaseMessage {
    private int resultType;
    private String resultReason;
    private int videoPort;
    private int audioPort;
    /**
     * Set and returned as the same array reference, so changes made through either side are
     * visible to the other.
     */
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

    public int getVideoPort() {
        return videoPort;
    }

    public void setVideoPort(int videoPort) {
        this.videoPort = videoPort;
    }

    public int getAudioPort() {
        return audioPort;
    }

    public void setAudioPort(int audioPort) {
        this.audioPort = audioPort;
    }

    public NetworkInfo[] getHostNetwork() {
        return hostNetwork;
    }

    public void setHostNetwork(NetworkInfo[] hostNetwork) {
        this.hostNetwork = hostNetwork;
    }
}
