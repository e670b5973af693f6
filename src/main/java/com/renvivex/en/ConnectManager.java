package com.renvivex.en;

/**
 * State of the connection to the PC: whether to connect on its own, and whether the app is on
 * its way to the login screen after the login expired.
 */
public class ConnectManager {

    private static ConnectManager instance;

    private volatile boolean autoConnect = true;
    private volatile boolean loginRedirecting;

    public static synchronized ConnectManager getInstance() {
        if (instance == null) {
            instance = new ConnectManager();
        }
        return instance;
    }

    private ConnectManager() {
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public boolean isLoginRedirecting() {
        return loginRedirecting;
    }

    public void setLoginRedirecting(boolean loginRedirecting) {
        this.loginRedirecting = loginRedirecting;
    }
}
