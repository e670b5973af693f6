/*
 * Drives the camera live screen end to end against the simulated PC from PcLinkedTest, with the
 * camera replaced by ShadowOpenedCamera so a test can read the opened camera's parameters and push
 * preview frames into it. Before each test, setUp creates a real ConnectService and waits until
 * ServerManager reports a current server, so the screen starts with a PC already chosen; tearDown
 * destroys that service. The helpers replay what the system would do. preview hands the
 * TextureView's listener a surface, frame feeds one NV21 buffer sized from the current preview
 * size, and stalled raises the player-status event straight on the app's EventBus without going
 * through the PC.
 */
package com.renvivex.en.activity.camera;

import android.Manifest;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.TextureView;
import android.widget.PopupWindow;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.en.PcLinkedTest;
import com.renvivex.en.R;
import com.renvivex.en.ShadowOpenedCamera;
import com.renvivex.en.TestCloud;
import com.renvivex.en.connection.ServerManager;
import com.renvivex.en.event.CameraEvents;
import com.renvivex.en.service.ConnectService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOpenedCamera.class)
public class CameraLiveActivityTest extends PcLinkedTest {

    /**
     * Created in setUp and destroyed in tearDown, so each test gets its own service and link.
     */
    private ServiceController<ConnectService> link;

    @Before
    public void setUp() throws Exception {
        link = Robolectric.buildService(ConnectService.class).create();
        TestCloud.waitFor(() -> ServerManager.getInstance().getCurrentServer() != null);
    }

    @After
    public void tearDown() {
        link.destroy();
    }

    @Test
    public void streamsTheCameraToThePcUntilInterrupted() throws Exception {
        // No camera permission is granted here, so the screen shows its permission dialog once the
        // preview appears; cancelling it is expected to open this app's details page in the system
        // settings.
        CameraLiveActivity denied = Robolectric.buildActivity(CameraLiveActivity.class).setup().get();
        preview(denied);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(denied).getNextStartedActivity().getAction());

        CameraLiveActivity activity = live();
        // Three frames at the 1280x720 size the PC asked for. The wait below needs all three at
        // the PC, so none may be dropped once the live is running.
        for (int i = 0; i < 3; i++) {
            frame();
        }
        TestCloud.waitFor(() -> pc.getFrames() == 3);

        // The PC's time-out and drop stop the camera and tell the user once; closing tells the PC.
        pc.timeoutCamera();
        // The time-out alone must release the camera and show the interruption dialog, before any
        // drop arrives.
        TestCloud.waitFor(() -> shadowOf(ShadowOpenedCamera.opened).isReleased());
        Dialog interrupted = ShadowDialog.getLatestDialog();
        assertTrue(interrupted.isShowing());
        pc.disconnectCamera();
        TestCloud.waitFor(() -> !pc.isReceiving());
        // The later drop shows no second dialog: the latest dialog is still the one from the
        // time-out.
        assertSame(interrupted, ShadowDialog.getLatestDialog());
        // Confirming closes the screen and sends LIVE_FINISH to the PC.
        interrupted.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(activity.isFinishing());
        TestCloud.waitFor(() -> pc.getReceived().contains("CameraEvents.LIVE_FINISH"));
    }

    @Test
    public void clarityFlashAndPauseFollowTheirRules() throws Exception {
        CameraLiveActivity activity = live();

        // The flash button toggles the opened camera between torch and off.
        activity.findViewById(R.id.camera_flash_switch_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, ShadowOpenedCamera.opened.getParameters().getFlashMode());
        activity.findViewById(R.id.camera_flash_switch_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, ShadowOpenedCamera.opened.getParameters().getFlashMode());

        // A stalled PC player suggests the fluent clarity once for each entry into the clear one.
        pc.reportPlayer(2);
        // The hint is the application's latest popup window; it comes up with no tap on the
        // screen.
        TestCloud.waitFor(() -> hint() != null && hint().isShowing());
        hint().getContentView().performClick();
        assertEquals("已切换为流畅模式", ShadowToast.getTextOfLatestToast());
        // Fluent mode restarts the preview at 640 wide, against 1280 in clear mode.
        assertEquals(640, ShadowOpenedCamera.opened.getParameters().getPreviewSize().width);
        // Already in fluent mode, a stall brings no hint.
        stalled();
        assertFalse(hint().isShowing());
        activity.findViewById(R.id.camera_clarity_button).performClick();
        assertEquals("已切换为高清模式", ShadowToast.getTextOfLatestToast());
        assertEquals(1280, ShadowOpenedCamera.opened.getParameters().getPreviewSize().width);
        // Back in clear mode, the first stall shows the hint again; once dismissed, further stalls
        // in that mode keep it hidden.
        stalled();
        assertTrue(hint().isShowing());
        hint().dismiss();
        stalled();
        assertFalse(hint().isShowing());

        // A paused live sends nothing; resumed, it starts again from a key frame.
        frame();
        TestCloud.waitFor(() -> pc.getFrames() == 1);
        // Pauses the live, so the next frame must not reach the PC.
        activity.findViewById(R.id.camera_live_button).performClick();
        frame();
        // Gives any frame sent after the pause 300 ms to arrive before the count is checked to
        // still be 1.
        Thread.sleep(300);
        assertEquals(1, pc.getFrames());
        activity.findViewById(R.id.camera_live_button).performClick();
        // Resuming sends a second STREAM_START; the first came from live().
        TestCloud.waitFor(() -> pc.getReceived().stream().filter("CameraEvents.STREAM_START"::equals).count() == 2);
        // The camera keeps delivering frames; they flow again once the PC's answer is in.
        TestCloud.waitFor(() -> {
            // Each poll delivers a fresh frame, because frames sent before the PC answers may not
            // be forwarded; at least one more must reach the PC for the count to hit 2.
            frame();
            return pc.getFrames() >= 2;
        });
    }

    /** Opens the screen with the camera permission, shows the preview and starts the live. */
    private CameraLiveActivity live() throws Exception {
        // Granting before the screen is built means no permission dialog appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraLiveActivity activity = Robolectric.buildActivity(CameraLiveActivity.class).setup().get();
        preview(activity);
        // The camera must already be previewing once the surface exists, before the live is
        // started.
        assertTrue(shadowOf(ShadowOpenedCamera.opened).isPreviewing());
        frame();
        activity.findViewById(R.id.camera_live_button).performClick();
        // The PC readies its player, which restarts the camera, and asks for 1280x720 on its port.
        TestCloud.waitFor(() -> ShadowOpenedCamera.opened.getParameters().getPreviewSize().width == 1280);
        return activity;
    }

    /** The screen's preview surface appears, as the display draws it. */
    private static void preview(CameraLiveActivity activity) {
        TextureView view = (TextureView) activity.findViewById(R.id.camera_preview_view);
        // Calls the screen's own listener directly with a 1920x1080 size.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
    }

    /** The camera delivers a picture (NV21) of its preview size. */
    private static void frame() {
        Camera.Size size = ShadowOpenedCamera.opened.getParameters().getPreviewSize();
        // NV21 is a full-size luminance plane plus a half-size chroma plane, so 1280x720 needs
        // 1280*720*3/2 = 1,382,400 bytes; the content is all zero.
        shadowOf(ShadowOpenedCamera.opened).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    }

    /** The PC player reports it waits for data. */
    private static void stalled() {
        // Raised locally with the value 2, the same number the test passes to pc.reportPlayer, so
        // a stall can be repeated without involving the PC.
        EventBus.getInstance().dispatch(new Event(CameraEvents.PLAYER_STATUS), 2);
    }

    /**
     * Null until a popup has been shown, which is why the first wait checks for null.
     */
    private static PopupWindow hint() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
