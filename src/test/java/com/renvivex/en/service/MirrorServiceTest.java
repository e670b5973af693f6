/*
 * Drives MirrorService through a granted screen capture, a run of capture errors, a logout pause
 * and the PC's stop, and checks what it reports at each step. The service's listener callbacks and
 * the bus's ERROR event both append short strings to one shared list, so each assertion checks
 * their combined order. The virtual display named "mirror" and the latest wake lock show the
 * capture's state, and every event goes through the EventBus singleton after registerListeners has
 * run.
 */
package com.renvivex.en.service;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.Display;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.en.AccountManager;
import com.renvivex.en.activity.mirror.ScreenMirrorActivityTest;
import com.renvivex.en.event.CoursewareMessage;
import com.renvivex.en.event.MirrorEvent;
import com.renvivex.en.helper.ScreenCaptureHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MirrorServiceTest {

    @Test
    public void pausesRetriesAndStopsByItsRules() {
        // Every data source the shadow player gets reports a 1000 ms length and prepares with no
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ServiceController<MirrorService> controller = Robolectric.buildService(MirrorService.class).create();
        MirrorService service = controller.get();
        List<String> heard = new ArrayList<>();
        service.setListener(new RecordingListener(heard));
        // Bus errors land in the same list as the listener's callbacks, so their order against
        // "success" is checked.
        EventBus.getInstance().register((event, args) -> heard.add("error"), MirrorEvent.ERROR);
        service.registerListeners();
        // A size that comes before capture is granted waits for the recorder.
        dispatch(MirrorEvent.SIZE_CHANGED, 200, 100);
        ScreenCaptureHelper.getInstance().onPermissionResult(Activity.RESULT_OK, ScreenMirrorActivityTest.grant());
        dispatch(MirrorEvent.SIZE_CHANGED, 200, 100);
        // Only the size sent after the grant builds the display; it takes width 200 from that
        // size.
        assertEquals(200, mirrorWidth());

        // Errors 15 and 1 rebuild the capture three times in a row; a fourth, or another code, is an error.
        service.onError(15, "read");
        service.onError(1, "stopped");
        service.onError(15, "read");
        assertEquals(asList(), heard);
        service.onError(1, "stopped");
        // The fourth error has added "error"; idling the main looper 100 ms runs posted work,
        // which adds "success".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The assertion below expects this 15 to rebuild without an error, so after "success" the
        // count of rebuilds starts again, and only code 2 adds the second "error".
        service.onError(15, "read");
        service.onError(2, "projection stopped");
        assertEquals(asList("error", "success", "error"), heard);

        // A logout pauses; a pause notifies once and keeps a new size from the capture.
        AccountManager.getInstance().logout();
        dispatch(MirrorEvent.PAUSE_REQUESTED);
        dispatch(MirrorEvent.SIZE_CHANGED, 300, 150);
        // The 300 wide size is dropped while paused, so the display keeps its width of 200.
        assertEquals(200, mirrorWidth());
        assertEquals(asList("error", "success", "error", "interrupted"), heard);

        // The PC's stop keeps the link, a PC not ready stops the service; its end releases the capture.
        dispatch(MirrorEvent.REMOTE_STOP);
        dispatch(CoursewareMessage.SERVER_NOT_READY);
        assertEquals("电脑端服务尚未就绪，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        // By the end, the list has gained "status true" and then "status false".
        assertEquals(asList("error", "success", "error", "interrupted", "status true", "status false"), heard);
        // No display named "mirror" is left, so the capture was released with the service.
        assertEquals(-1, mirrorWidth());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * Wraps the action in a new Event and passes args straight on, as a bus message from elsewhere
     * would arrive.
     */
    private static void dispatch(String action, Object... args) {
        EventBus.getInstance().dispatch(new Event(action), args);
    }

    /** The width of the virtual display the recorder mirrors into; -1 without one. */
    private static int mirrorWidth() {
        DisplayManager displays = (DisplayManager) RuntimeEnvironment.getApplication().getSystemService(Context.DISPLAY_SERVICE);
        for (Display display : displays.getDisplays()) {
            // Returns the width of the first display with this name.
            if (display.getName().equals("mirror")) {
                return display.getWidth();
            }
        }
        return -1;
    }

    /**
     * Turns each callback into a string in the shared list, so the whole sequence is compared with
     * one asList.
     */
    private static class RecordingListener implements MirrorService.Listener {
        private final List<String> heard;

        RecordingListener(List<String> heard) {
            this.heard = heard;
        }

        @Override
        public void onMirrorSuccess() {
            heard.add("success");
        }

        @Override
        public void onConnectionInterrupted() {
            heard.add("interrupted");
        }

        @Override
        public void onRequestDenied() {
            heard.add("denied");
        }

        @Override
        public void onStatusChanged(boolean isConnected) {
            heard.add("status " + isConnected);
        }
    }
}
