package com.renvivex.en.connection;

import android.text.TextUtils;

import com.renvivex.en.config.AppConfig;

import java.net.InetSocketAddress;

/**
 * The app's link to the PC through the MIS server. It keeps the address asked for and whether
 * the link is up; the link itself is made by the connection module.
 */
public class ServerManager {

    private static final ServerManager INSTANCE = new ServerManager();

    private String host;
    private int port;
    private boolean connected;

    public static ServerManager getInstance() {
        return INSTANCE;
    }

    /**
     * An empty host and port 0 mean the MIS address from AppConfig.
     */
    public synchronized void connect(String host, int port) {
        this.host = TextUtils.isEmpty(host) ? AppConfig.getMisHost() : host;
        this.port = port == 0 ? AppConfig.getMisPort() : port;
    }

    public synchronized void disconnect() {
        host = null;
        port = 0;
        connected = false;
    }

    /**
     * The PC's endpoint while the link is up, else null.
     */
    public synchronized InetSocketAddress getCurrentServer() {
        return connected ? InetSocketAddress.createUnresolved(host, port) : null;
    }
}
