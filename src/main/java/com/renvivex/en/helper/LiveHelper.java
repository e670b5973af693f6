package com.renvivex.en.helper;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.event.AccountEvents;
import com.renvivex.en.event.CameraEvents;
import com.renvivex.en.listener.CameraStatusListener;
import com.renvivex.en.listener.LiveControlListener;
import com.renvivex.en.stream.PlayerControl;
import com.renvivex.en.stream.Streamer;
import com.renvivex.libscreencamera.camera.LiveCamera;

/**
 * State of the camera live: whether the user has the live on, whether frames go to the PC, the
 * clarity and the PC player's status. Starting the live asks the PC for the stream. It pauses the
 * stream while the screen is hidden and passes network changes and the PC player's status on to
 * the screen.
 */
public class LiveHelper implements EventListener {

    /** Clarity values of LiveCamera. */
    public static final int CLARITY_CLEAR = 289;
    public static final int CLARITY_FLUENT = 290;

    private LiveCamera camera;
    private LiveControlListener controlListener;
    private CameraStatusListener statusListener;
    private PlayerControl.PlayerListener playerListener;
    private boolean live;
    private boolean started;
    private int clarity = CLARITY_CLEAR;

    public LiveHelper(LiveCamera camera) {
        this.camera = camera;
        Streamer.getInstance().setEnabled(false);
        EventBus.getInstance().register(this, AccountEvents.NETWORK_CHANGED, CameraEvents.PLAYER_STATUS);
    }

    /**
     * The camera live screen, which controls the stream, shows the camera state and hears the
     * PC's player.
     */
    public <T extends LiveControlListener & CameraStatusListener & PlayerControl.PlayerListener> void setListener(
            T listener) {
        controlListener = listener;
        statusListener = listener;
        playerListener = listener;
    }

    public void onStart() {
        started = true;
        if (live && controlListener != null) {
            controlListener.resumeLive();
        }
    }

    public void onStop() {
        started = false;
        if (live && controlListener != null) {
            controlListener.pauseLive();
        }
    }

    public void release() {
        EventBus.getInstance().unregister(this, AccountEvents.NETWORK_CHANGED, CameraEvents.PLAYER_STATUS);
        Streamer.getInstance().setEnabled(false);
        controlListener = null;
        statusListener = null;
        playerListener = null;
        camera = null;
    }

    public void resumeStream() {
        Streamer.getInstance().setEnabled(true);
    }

    public void pauseStream() {
        Streamer.getInstance().setEnabled(false);
    }

    public void requestKeyFrame() {
        Streamer.getInstance().requestKeyFrame();
    }

    public void startLive() {
        live = true;
        EventBus.getInstance().post(new Event(CameraEvents.STREAM_START));
        if (started && controlListener != null) {
            controlListener.resumeLive();
        }
    }

    public void pauseLive() {
        live = false;
        if (controlListener != null) {
            controlListener.pauseLive();
        }
    }

    /**
     * CLARITY_CLEAR or CLARITY_FLUENT.
     */
    public void setClarity(int clarity) {
        this.clarity = clarity;
        if (camera != null) {
            camera.setClarity(clarity);
        }
    }

    /**
     * A PC player waiting for data while the clear setting is on makes the screen suggest the
     * fluent one.
     */
    public void updatePlayerStatus(int status) {
        if (status == PlayerControl.STATUS_BUFFERING && clarity == CLARITY_CLEAR && controlListener != null) {
            controlListener.showClarityHint();
        }
    }

    /**
     * The PC is ready for the camera: the capture starts over.
     */
    public void startCameraPreview() {
        if (camera != null) {
            camera.reset();
        }
    }

    /**
     * A new stream starts with a key frame, so the PC can decode it from its first frame.
     */
    public void resetState() {
        Streamer.getInstance().requestKeyFrame();
    }

    public void updateCameraSize(int width, int height) {
        if (camera != null) {
            camera.setSize(width, height);
        }
    }

    /**
     * After a network change a running live resumes, starting from a key frame.
     */
    public void onNetworkRestored() {
        if (live && started && controlListener != null) {
            controlListener.resumeLive();
        }
    }

    @Override
    public void onEvent(Event event, Object... args) {
        if (event.equals(AccountEvents.NETWORK_CHANGED) && statusListener != null) {
            statusListener.onNetworkStateChanged((boolean) args[0]);
        } else if (event.equals(CameraEvents.PLAYER_STATUS) && playerListener != null) {
            playerListener.onPlayerStatus((int) args[0]);
        }
    }
}
