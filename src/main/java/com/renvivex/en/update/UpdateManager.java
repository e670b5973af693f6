package com.renvivex.en.update;

/**
 * The result of the last update check: the newer version if there is one, its notes and whether
 * it must be installed.
 */
public class UpdateManager {

    private static UpdateManager instance;

    private String newVersion;
    private String updateContent;
    private boolean forceUpdate;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    private UpdateManager() {
    }

    /**
     * Stores a check's result; version null means the app is up to date.
     */
    public synchronized void onUpdateChecked(String version, String content, boolean force) {
        newVersion = version;
        updateContent = content;
        forceUpdate = force;
    }

    /**
     * The newer version, or null when none is known.
     */
    public synchronized String getNewVersion() {
        return newVersion;
    }

    public synchronized boolean isForceUpdate() {
        return forceUpdate;
    }

    public synchronized String getUpdateContent() {
        return updateContent;
    }
}
