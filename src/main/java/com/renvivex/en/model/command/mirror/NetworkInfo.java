/*
 * Describes one host network address: its IP text, a type code and a wireless network name.
 */
package com.renvivex.en.model.command.mirror;

public class NetworkInfo {

    /**
     * Codes for netType; the setter accepts any int, so nothing here limits the field to these two
     * values.
     */
    public static final int TYPE_WIRED_NETWORK = 0;
    public static final int TYPE_WIRELESS_NETWORK = 1;

    private String netIp;
    private int netType;
    private String netSsid;

    public String getNetIp() {
        return netIp;
    }

    public void setNetIp(String netIp) {
        this.netIp = netIp;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public String getNetSsid() {
        return netSsid;
    }

    public void setNetSsid(String netSsid) {
        this.netSsid = netSsid;
    }
}
