package com.renvivex.en.update;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventHandler;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.event.CommonEvents;
import com.renvivex.en.model.UpdateInfo;
import com.renvivex.en.model.UpdateResponse;
import com.renvivex.en.util.AppUtil;
import com.renvivex.en.util.HttpUtil;

/**
 * The result of the last update check: the newer version if there is one, its notes and whether
 * it must be installed. It serves CHECK_UPDATE: it asks the cloud for the newest version and,
 * when that is newer than the app's, posts UPDATE_FOUND (version, content, force).
 */
public class UpdateManager implements EventHandler {

    private static UpdateManager instance;

    private String newVersion;
    private String updateContent;
    private boolean forceUpdate;
    private String downloadUrl;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    private UpdateManager() {
    }

    /**
     * Creates the module with no check made yet; the application calls it when it starts.
     */
    public static synchronized UpdateManager create() {
        instance = new UpdateManager();
        return instance;
    }

    @Override
    public void onHandle(Event event, final EventListener reply, Object... args) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateResponse response = HttpUtil.post("api/update", UpdateResponse.class,
                        "version", AppUtil.getVersionName());
                UpdateInfo info = response.getData();
                if (response.getCode() == 0 && info != null && isNewer(info.getVersion(), AppUtil.getVersionName())) {
                    synchronized (UpdateManager.this) {
                        newVersion = info.getVersion();
                        updateContent = info.getContent();
                        forceUpdate = info.isForce();
                        downloadUrl = info.getUrl();
                    }
                    reply.onEvent(new Event(CommonEvents.UPDATE_FOUND), newVersion, updateContent, forceUpdate);
                }
            }
        }).start();
    }

    /**
     * Compares dotted version numbers part by part, e.g. 1.10.0 is newer than 1.9.3.
     */
    static boolean isNewer(String version, String current) {
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    public synchronized String getDownloadUrl() {
        return downloadUrl;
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
