package com.renvivex.en;

import android.os.Looper;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.en.config.AppConfig;
import com.renvivex.en.event.MessageType;


import java.io.IOException;
import java.util.concurrent.Callable;

import cloud.CloudServer;
import pc.PcServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the cloud stand-in on a free port and points the app at it; waits for the app's cloud
 * answers, which arrive on the main thread.
 */
public final class TestCloud {

    public static CloudServer start() throws IOException {
        CloudServer cloud = CloudServer.start(0);
        AppConfig.setCloudBaseUrl("http://127.0.0.1:" + cloud.getPort() + "/");
        return cloud;
    }

    /** Starts the PC stand-in on a free port and points the app's MIS address at it. */
    public static PcServer startPc() throws IOException {
        PcServer pc = PcServer.start(0);
        AppConfig.setMisHost("127.0.0.1");
        AppConfig.setMisPort(pc.getPort());
        return pc;
    }

    /** Logs the seeded account in, as the login screen does. */
    public static void login() throws Exception {
        EventBus.getInstance().request(new Event(MessageType.LOGIN), (event, args) -> { },
                CloudServer.SEEDED_PHONE, CloudServer.SEEDED_PASSWORD, null, null);
        waitFor(() -> AccountManager.getInstance().isLoggedIn());
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private TestCloud() {
    }
}
