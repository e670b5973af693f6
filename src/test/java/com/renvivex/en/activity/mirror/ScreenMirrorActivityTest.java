/*
 * Runs screen mirroring from the permission prompts to the stop, against the simulated PC from
 * PcLinkedTest. Platform parts are replaced by Robolectric shadows: a media player that reports a
 * 1000 ms sound with no preparation delay, an H.264 encoder, overlay permission in settings and
 * app ops, and a granted media projection built by grant. The test refuses once, grants overlay
 * permission while the screen is stopped, passes the consent intent through
 * ScreenPermissionActivity, and advances the main looper until the PC has frames. It then checks
 * the floating overlay shown while the screen is stopped, and the stop messages the PC receives.
 */
package com.renvivex.en.activity.mirror;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvivex.en.PcLinkedTest;
import com.renvivex.en.R;
import com.renvivex.en.TestCloud;
import com.renvivex.en.connection.ServerManager;
import com.renvivex.en.service.ConnectService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenMirrorActivityTest extends PcLinkedTest {

    private ServiceController<ConnectService> link;

    @Before
    public void setUp() throws Exception {
        link = Robolectric.buildService(ConnectService.class).create();
        TestCloud.waitFor(() -> ServerManager.getInstance().getCurrentServer() != null);
        // The audio device plays the silent sound MirrorService keeps playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The hardware H.264 encoder: each frame becomes an IDR slice a hundredth of its size.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 21, 1 << 16,
                (in, out) -> {
                    // Buffers are 1<<21 = 2,097,152 bytes in and 1<<16 = 65,536 out. Each frame
                    // becomes a 4-byte start code, the IDR header byte 0x65, and zeros a hundredth
                    // of the input: a 1,000,000-byte frame gives 10,005 bytes.
                    out.put(new byte[]{0, 0, 0, 1, 0x65}).put(new byte[in.remaining() / 100]);
                    // Marks the whole input as consumed.
                    in.position(in.limit());
                }));
    }

    @After
    public void tearDown() {
        link.destroy();
    }

    @Test
    public void mirrorsTheScreenToThePcUntilStopped() throws Exception {
        // Without overlay permission the screen asks first, and cancelling closes it.
        Activity refused = Robolectric.buildActivity(ScreenMirrorActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(refused.isFinishing());

        // The grant made in the settings, which the system reports twice, starts the mirror on return.
        ActivityController<ScreenMirrorActivity> controller = Robolectric.buildActivity(ScreenMirrorActivity.class).setup();
        ScreenMirrorActivity activity = controller.get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The screen is stopped while the user is in settings.
        controller.pause().stop();
        ShadowSettings.setCanDrawOverlays(true);
        AppOpsManager ops = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // The same grant is recorded for this app's uid and for the system uid.
        for (int uid : new int[]{Process.myUid(), Process.SYSTEM_UID}) {
            shadowOf(ops).setMode("android:system_alert_window", uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        }
        controller.restart().resume();
        // On resume the screen launches the consent intent through the application; the test polls
        // until it is queued.
        TestCloud.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent consent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // ScreenPermissionActivity is built with that intent and asks the system for consent for a
        // result; the answer carries grant()'s token.
        Activity permission = Robolectric.buildActivity(ScreenPermissionActivity.class, consent).setup().get();
        Intent ask = shadowOf(permission).getNextStartedActivityForResult().intent;
        shadowOf(permission).receiveResult(ask, Activity.RESULT_OK, grant());

        TestCloud.waitFor(() -> {
            // Each poll advances the main looper by 70 ms, so work posted with delays on it runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
            return pc.getFrames() >= 3;
        });
        // Frames must carry encoded bytes.
        assertTrue(pc.getBytes() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mirror_success_view).getVisibility());

        // The overlay shows while the screen is away.
        controller.pause().stop();
        assertTrue(overlayShown());
        controller.restart().resume();
        assertFalse(overlayShown());

        // The action button stops the mirror; the PC then stops receiving after STOP_REQUESTED and
        // STOP_MIRROR.
        activity.findViewById(R.id.mirror_action_button).performClick();
        controller.pause().stop().destroy();
        TestCloud.waitFor(() -> !pc.isReceiving() && pc.getReceived().contains("MirrorEvent.STOP_REQUESTED"));
        assertTrue(pc.getReceived().contains("MirrorEvent.STOP_MIRROR"));
    }

    private static boolean overlayShown() {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Looks through every view added to the window manager for a TextView reading 正在共享屏幕
        // (sharing the screen).
        for (View view : ((ShadowWindowManagerImpl) shadowOf(windows)).getViews()) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals("正在共享屏幕")) {
                return true;
            }
        }
        return false;
    }

    /** The system's answer to the consent: the token of a granted projection. */
    public static Intent grant() {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    // asBinder returns the token; any other method returns true for boolean, 0 for
                    // int and null for the rest.
                    Class<?> type = method.getReturnType();
                    return method.getName().equals("asBinder") ? token
                            : type == boolean.class ? true : type == int.class ? 0 : null;
                });
        // Attaching the proxy makes the token's queryLocalInterface return it, so turning the
        // binder back into IMediaProjection yields the proxy within the process.
        token.attachInterface(projection, IMediaProjection.class.getName());
        // The token travels under EXTRA_MEDIA_PROJECTION, the key the system's result uses.
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
    }
}
