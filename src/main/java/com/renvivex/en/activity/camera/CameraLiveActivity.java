/*
 * Runs a screen that films with the camera and feeds the encoded frames to a shared Streamer while
 * the user starts, pauses, toggles flash and switches clarity. onCreate builds the orientation
 * helper, then a LiveCamera that reports frames and status back to this activity, wraps it in a
 * LiveHelper, and only then wires the views and subscribes to events. If the camera cannot be
 * created, the screen closes at once. Bus events start the preview, reset state for a new stream,
 * or stop the camera and show a single interruption dialog. Both finish paths release the helper
 * and camera, and onDestroy reports the session's analytics.
 */
package com.renvivex.en.activity.camera;

import android.os.Bundle;
import android.view.TextureView;
import android.view.View;

import com.renvivex.clvlib.base.EventActivity;
import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.R;
import com.renvivex.en.dialog.CommonDialog;
import com.renvivex.en.event.AccountEvents;
import com.renvivex.en.event.CameraEvents;
import com.renvivex.en.event.CoursewareEvent;
import com.renvivex.en.event.CoursewareMessage;
import com.renvivex.en.helper.LiveHelper;
import com.renvivex.en.helper.OrientationHelper;
import com.renvivex.en.listener.CameraStatusListener;
import com.renvivex.en.listener.LiveControlListener;
import com.renvivex.en.popup.HintPopup;
import com.renvivex.en.stream.PlayerControl;
import com.renvivex.en.connection.ServerManager;
import com.renvivex.en.stream.Streamer;
import com.renvivex.en.util.Analytics;
import com.renvivex.en.util.AppUtil;
import com.renvivex.en.util.ToastUtils;
import com.renvivex.en.view.CheckableImageButton;
import com.renvivex.en.view.CheckableTextView;
import com.renvivex.libscreencamera.CameraException;
import com.renvivex.libscreencamera.callback.FrameCallback;
import com.renvivex.libscreencamera.camera.LiveCamera;
import com.renvivex.libscreencamera.core.CameraCore;

import java.util.HashMap;
import java.util.Map;

/**
 * 相机直播界面
 */
public class CameraLiveActivity extends EventActivity implements EventListener, LiveControlListener, CameraStatusListener,
        OrientationHelper.OrientationListener, PlayerControl.PlayerListener, CameraCore.OnStatusListener, FrameCallback {
    /**
     * Shared streamer that receives every frame; onDestroy points it back at ServerManager's
     * current server.
     */
    private Streamer streamer = Streamer.getInstance();
    private LiveCamera camera;
    private LiveHelper liveHelper;
    private OrientationHelper orientationHelper;
    private CommonDialog permissionDialog;
    private CheckableTextView clarityButton;
    private CheckableImageButton flashSwitchButton;
    private HintPopup hintPopup;
    /**
     * Set by the first frame after a STREAM_START and cleared by the next STREAM_START; resumeLive
     * resumes the stream only while it is true.
     */
    private boolean hasReceivedFrame;
    /**
     * Latched to true by the first interruption so the dialog appears once; while true,
     * CAMERA_READY no longer restarts the preview.
     */
    private boolean networkInterrupted;
    /**
     * Stays 0 until the first start and is never overwritten, so onDestroy measures the whole
     * session from it and skips the report if live never started.
     */
    private long firstStartTime;
    private long pauseCount;
    /**
     * Start time of the current live segment, used for the pause report's duration.
     */
    private long resumeTime;
    /**
     * Flash state of the current segment, reported when that segment is paused.
     */
    private boolean flashOn;
    private boolean isRecording;
    /**
     * True while clear clarity is selected, matching the clarity the camera is built with;
     * showClarityHint clears it so the hint shows at most once per stay in clear mode.
     */
    private boolean clearMode = true;
    /**
     * Sticky across the session: once set it is never cleared.
     */
    private boolean flashUsed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_live);
        initOrientationHelper();
        // Must run before initViews, which hands the camera to the preview view as its surface
        // listener.
        initCamera();
        // Without a camera there is nothing to stream, so the screen closes.
        if (camera == null) {
            ToastUtils.show(this, R.string.camera_live_permission_title);
            finish();
            return;
        }
        initViews();
        registerEvents();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (liveHelper != null) {
            liveHelper.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (liveHelper != null) {
            liveHelper.onStop();
        }
    }

    private void initViews() {
        TextureView cameraView = findViewById(R.id.camera_preview_view);
        // The camera gets the TextureView's surface callbacks directly, so preview setup follows
        // the surface lifecycle.
        cameraView.setSurfaceTextureListener(camera);
        CheckableImageButton liveButton = findViewById(R.id.camera_live_button);
        liveButton.setOnCheckListener(this);
        this.flashSwitchButton = findViewById(R.id.camera_flash_switch_button);
        this.flashSwitchButton.setOnCheckListener(this);
        this.clarityButton = findViewById(R.id.camera_clarity_button);
        this.clarityButton.setOnCheckListener(this);

        hintPopup = new HintPopup(this);

        // Tapping the hint acts like tapping the clarity button, which switches clarity through
        // onCheckChanged.
        hintPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clarityButton.onClick(clarityButton);
            }
        });
    }

    private void initOrientationHelper() {
        // The rotation at creation time is given as the starting orientation.
        orientationHelper = new OrientationHelper(this, getWindowManager().getDefaultDisplay().getRotation());
        if (orientationHelper.canRotate()) {
            orientationHelper.startListening();
        }
        orientationHelper.addListener(this);
    }

    private void initCamera() {
        try {
            // Starts in clear clarity at 1920x1080.
            camera = new LiveCamera(LiveHelper.CLARITY_CLEAR, 1920, 1080);
        } catch (CameraException e) {
            e.printStackTrace();
            return;
        }
        this.camera.setFrameCallback(this);
        this.camera.setOnStatusListener(this);
        this.liveHelper = new LiveHelper(camera);
        this.liveHelper.setListener(this);
    }

    @Override
    public void resumeLive() {
        // A key frame is always requested, but the stream is resumed only once a frame has arrived
        // since the last stream start.
        if (hasReceivedFrame) {
            liveHelper.resumeStream();
        }
        liveHelper.requestKeyFrame();
    }

    @Override
    public void pauseLive() {
        liveHelper.pauseStream();
    }

    @Override
    public void onFrameReceived(byte[] data, int length) {
        // Unlike onFrameCallback, this path passes null as the last feed argument and marks that a
        // frame has arrived.
        hasReceivedFrame = true;
        streamer.feed(data, 0, length, null);
    }

    @Override
    public void onFrameCallback(byte[] data, int length) {
        streamer.feed(data, 0, length, this);
    }

    @Override
    public void onCameraStatus(int statusCode, String message) {
        // status 10 asks for the camera permission
        if (statusCode == 10) {
            showPermissionDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Durations are whole seconds: 125400 ms gives 125. A checked clarity button means fluent,
        // unchecked means clear.
        if (firstStartTime != 0) {
            Map<String, Object> map = new HashMap<>();
            map.put("duration", (System.currentTimeMillis() - firstStartTime) / 1000);
            map.put("camera_pausetimes", this.pauseCount);
            map.put("camera_light", flashUsed ? "有使用" : "无使用");
            map.put("camera_clarity", clarityButton.isChecked() ? "流畅" : "高清");
            Analytics.trackEvent("lesson_cameraend", map);
        }
        unregisterEvents();
        releaseOrientationHelper();
        streamer.setServer(ServerManager.getInstance().getCurrentServer());
        super.onDestroy();
    }

    private void releaseOrientationHelper() {
        if (orientationHelper != null) {
            orientationHelper.removeListener(this);
            orientationHelper.stopListening();
            orientationHelper.release();
        }
        orientationHelper = null;
    }

    public void icBackPressed(View view) {
        finish();
    }

    @Override
    public void onCheckChanged(View view, boolean check) {
        // All three checkable buttons report here, and the view id picks the action.
        switch (view.getId()) {
            case R.id.camera_flash_switch_button:
                toggleFlash(check);
                break;
            case R.id.camera_live_button:
                toggleLive(check);
                break;
            case R.id.camera_clarity_button:
                toggleClarity(check);
                break;
            default:
                break;
        }
    }

    public void requestFocus(View view) {
        if (camera != null) {
            camera.focus();
        }
    }

    private void toggleLive(boolean check) {
        if (check) {
            // The flash may have been switched on before going live, so its state is read from the
            // button at start.
            flashOn = flashSwitchButton.isChecked();
            flashUsed |= flashOn;
            isRecording = true;
            resumeTime = System.currentTimeMillis();
            // Only the first start sets the session start; later resumes only move resumeTime.
            if (firstStartTime == 0) {
                this.firstStartTime = resumeTime;
            }
            Analytics.trackEvent("lesson_camerastart");
            liveHelper.startLive();
        } else {
            isRecording = false;
            // Each pause counts once and reports its own segment: started at 10000 ms and paused
            // at 73500 ms gives 63.
            this.pauseCount++;
            Map<String, Object> map = new HashMap<>();
            map.put("duration", (System.currentTimeMillis() - resumeTime) / 1000);
            map.put("camera_light", flashOn ? "有使用" : "无使用");
            map.put("camera_clarity", clarityButton.isChecked() ? "流畅" : "高清");
            Analytics.trackEvent("lesson_camerapause", map);
            liveHelper.pauseLive();
        }
    }

    private void toggleClarity(boolean check) {
        if (check) {
            liveHelper.setClarity(LiveHelper.CLARITY_FLUENT);
            ToastUtils.show(getString(R.string.camera_live_switch_hint, getString(R.string.camera_live_fluently)));
        } else {
            liveHelper.setClarity(LiveHelper.CLARITY_CLEAR);
            ToastUtils.show(getString(R.string.camera_live_switch_hint, getString(R.string.camera_live_clearly)));
        }
        // Keeps clearMode equal to the unchecked clarity button, so switching back to clear
        // re-enables the hint.
        clearMode = !check;
    }

    private void toggleFlash(boolean check) {
        if (check) {
            // Turning the flash on while not live does not count as use, and turning it off does
            // not clear flashOn, so a segment that used the flash still reports it.
            if (isRecording) {
                this.flashOn = true;
                flashUsed = true;
            }
            camera.setFlashMode(273);
        } else {
            camera.setFlashMode(274);
        }
    }

    @Override
    public void onPlayerStatus(int status) {
        if (liveHelper != null) {
            liveHelper.updatePlayerStatus(status);
        }
    }

    @Override
    public void onEvent(Event event, Object... args) {
        // After an interruption the preview is not restarted even if the camera reports ready.
        if (event.equals(CameraEvents.CAMERA_READY)) {
            if (networkInterrupted) {
                return;
            }
            liveHelper.startCameraPreview();
        } else if (event.equals(CameraEvents.CAMERA_CLOSED)) {
            finishQuietly();
        } else if (event.equals(CameraEvents.STREAM_START)) {
            // A new stream clears the frame flag, so resumeLive waits for a fresh frame; args
            // carry the two Integer dimensions.
            hasReceivedFrame = false;
            liveHelper.resetState();
            liveHelper.updateCameraSize((Integer) args[0], (Integer) args[1]);
        } else if (event.equals(CameraEvents.TIMEOUT) || event.equals(CoursewareMessage.CONNECTION_LOST) || event.equals(CameraEvents.DISCONNECTED)) {
            // Each of these events stops the camera, but only the first one shows the dialog.
            if (camera != null) {
                camera.stop();
            }
            if (!networkInterrupted) {
                networkInterrupted = true;
                showInterruptedDialog();
            }
        } else if (event.equals(CoursewareMessage.SERVER_NOT_READY)) {
            ToastUtils.show(this, R.string.server_not_ready);
            finish();
        } else if (event.equals(CoursewareEvent.ACTIVITY_FINISH)) {
            finish();
        } else if (event.equals(AccountEvents.LOGIN_EXPIRED)) {
            if (camera != null) {
                camera.stop();
            }
            // The camera is stopped regardless; the dialog appears only when the Boolean argument
            // is false and no interruption was shown yet.
            if (!(boolean) args[0] && !networkInterrupted) {
                networkInterrupted = true;
                showInterruptedDialog();
            }
        }
    }

    private void showInterruptedDialog() {
        CommonDialog dialog = new CommonDialog(CameraLiveActivity.this);
        dialog.setTitle(R.string.camera_live_interrupted);
        dialog.setMessage(getString(R.string.retry_after_checking_network));
        dialog.setConfirmText(getString(R.string.commit));
        // Confirming closes the screen; cancelling just leaves the dialog's default behaviour.
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    private void registerEvents() {
        // This list must stay the same as the one in unregisterEvents so every subscription is
        // undone in onDestroy.
        subscribe(this,
                CameraEvents.TIMEOUT,
                CameraEvents.ERROR,
                CameraEvents.STREAM_START,
                CameraEvents.CAMERA_CLOSED,
                CameraEvents.CAMERA_READY,
                CameraEvents.DISCONNECTED,
                CameraEvents.CAMERA_EXIT,
                CoursewareMessage.SERVER_NOT_READY,
                CoursewareMessage.CONNECTION_LOST,
                CoursewareEvent.ACTIVITY_FINISH,
                AccountEvents.LOGIN_EXPIRED
        );
    }

    private void unregisterEvents() {
        unsubscribe(CameraEvents.TIMEOUT,
                CameraEvents.ERROR,
                CameraEvents.STREAM_START,
                CameraEvents.CAMERA_CLOSED,
                CameraEvents.CAMERA_READY,
                CameraEvents.DISCONNECTED,
                CameraEvents.CAMERA_EXIT,
                CoursewareMessage.SERVER_NOT_READY,
                CoursewareMessage.CONNECTION_LOST,
                CoursewareEvent.ACTIVITY_FINISH,
                AccountEvents.LOGIN_EXPIRED);
    }

    @Override
    public void onNetworkStateChanged(boolean connected) {
        if (!connected && camera != null) {
            camera.reset();
        }
        if (liveHelper != null) {
            liveHelper.onNetworkRestored();
        }
    }

    /**
     * Every ordinary finish goes through releaseCamera and announces LIVE_FINISH.
     */
    @Override
    public void finish() {
        releaseCamera(false);
        super.finish();
    }

    /**
     * Used when the camera itself reports closed, so it releases without posting LIVE_FINISH.
     */
    private void finishQuietly() {
        releaseCamera(true);
        super.finish();
    }

    private void releaseCamera(boolean silent) {
        if (!silent) {
            postEvent(new Event(CameraEvents.LIVE_FINISH));
        }
        if (liveHelper != null) {
            liveHelper.release();
        }
        if (camera != null) {
            // Nulling camera makes a second release skip stop.
            camera.stop();
            camera = null;
        }
    }

    private void showPermissionDialog() {
        // The null check keeps repeated permission statuses from stacking dialogs.
        if (permissionDialog == null) {
            permissionDialog = new CommonDialog(this);
            permissionDialog.setTitle(R.string.camera_live_permission_title);
            permissionDialog.setMessage(getString(R.string.camera_live_permission_msg));
            // Labels are swapped against the callbacks: the cancel button goes to settings and the
            // confirm button, labelled cancel, closes the screen.
            permissionDialog.setCancelText(getString(R.string.camera_live_permission_go_settings));
            permissionDialog.setConfirmText(getString(R.string.cancel));
            permissionDialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onConfirm() {
                    finish();
                    dismissPermissionDialog();
                }

                @Override
                public void onCancel() {
                    AppUtil.openAppSettings(CameraLiveActivity.this, getPackageName());
                    dismissPermissionDialog();
                }
            });
            // Back and outside taps are blocked so the user must pick one of the two buttons.
            permissionDialog.setCancelable(false);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.show();
        }
    }

    private void dismissPermissionDialog() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    @Override
    public void showClarityHint() {
        // May be called off the main thread, so the flag check and the popup both run on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (clearMode) {
                    clearMode = false;
                    hintPopup.show(clarityButton);
                }
            }
        });
    }
}
