/*
 * Runs screen mirroring as a started, bindable service that keeps a media clip playing and a wake
 * lock held until it is destroyed. A bound client calls setListener and registerListeners, so the
 * capture permission result from ScreenCaptureHelper reaches onProjectionResult, which builds the
 * Recorder. From then on each captured frame flows through onFrame into VideoEncoder, and
 * onFrameAcked releases it back to the Recorder. Events from the EventBus pause sharing, resize
 * capture, stop the service or report server status, and they share the mShouldPause and
 * mOverlayShown flags with the frame and error paths.
 */
package com.renvivex.en.service;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.R;
import com.renvivex.en.encoder.VideoEncoder;
import com.renvivex.en.encoder.callback.EncoderCallback;
import com.renvivex.en.event.AccountEvents;
import com.renvivex.en.event.CoursewareEvent;
import com.renvivex.en.event.CoursewareMessage;
import com.renvivex.en.event.MirrorEvent;
import com.renvivex.en.helper.ScreenCaptureHelper;
import com.renvivex.en.recorder.Recorder;
import com.renvivex.en.util.Analytics;
import com.renvivex.en.util.AppUtil;
import com.renvivex.en.util.ToastUtils;
import com.renvivex.en.view.overlay.FloatingOverlay;
import com.renvivex.log.loglib.Logger;

/**
 * 启动截屏服务
 */
public class MirrorService extends BaseService implements EventListener, Recorder.Listener,
        ScreenCaptureHelper.Listener, EncoderCallback {

    /**
     * Number of unacknowledged frames at which onFrame starts asking the Recorder for an extra
     * frame.
     */
    private static final int FRAME_THRESHOLD = 3;
    /**
     * Consecutive capture errors that are retried with a resize before a MirrorEvent.ERROR is
     * posted.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private static final String TAG = MirrorService.class.getSimpleName();

    /**
     * Callbacks to the bound client. onMirrorSuccess fires on the first frame after a start or an
     * error and again on SHARE_STARTED, so it may arrive more than once per session.
     */
    public interface Listener {
        /**
         * Also reached from onFrame, so it fires on the first frame of every capture run.
         */
        void onMirrorSuccess();

        /**
         * Fires once per pause, from SHARE_PAUSED, PAUSE_REQUESTED, CONNECTION_LOST or a logout,
         * and only while mShouldPause is still false.
         */
        void onConnectionInterrupted();

        /**
         * Fires when the capture permission result is not RESULT_OK or carries no Intent.
         */
        void onRequestDenied();

        // 讲台服务端状态变化
        void onStatusChanged(boolean isConnected);
    }

    /**
     * Hands in-process clients the running service instance, so they can call setListener and
     * registerListeners directly.
     */
    public class LocalBinder extends Binder {
        public MirrorService getService() {
            return MirrorService.this;
        }
    }

    /**
     * Created only in onProjectionResult, so every use before capture is granted must check for
     * null.
     */
    private Recorder mRecorder;

    /**
     * Frames handed to the encoder and not yet acknowledged: onFrame adds one and onFrameAcked
     * removes one.
     */
    private int mFrameCount;
    /**
     * Retries since the last frame; cleared when the next frame starts a new run.
     */
    private int mErrorCount;
    /**
     * False until the first frame after a start or an error; onFrame uses it to reset counters and
     * report success.
     */
    private boolean mStarted;
    /**
     * Last size from SIZE_CHANGED, used both for live resizes and for error retries.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Set by the pause, connection-loss and logout events, and cleared only by a new projection
     * result; while set, resizes are skipped.
     */
    private boolean mShouldPause;
    /**
     * Remembers whether the overlay should be visible, so SHARE_STARTED can bring it back after
     * sharing restarts.
     */
    private boolean mOverlayShown;
    private FloatingOverlay mFloatingOverlay;
    private long mStartTime;            // 开始共享画面的时间，用于Analytics统计

    private MediaPlayer mPlayer;
    private Listener mListener;
    /**
     * Created on first bind and then reused, so every client receives the same binder.
     */
    private Binder mBinder;

    @Override
    public void onCreate() {
        // Events are subscribed before anything else, so pause or stop events that arrive during
        // startup are already handled.
        super.onCreate();
        subscribeEvents();
        // MediaPlayer.create returns a player that is already prepared, so start can follow
        // directly.
        mPlayer = MediaPlayer.create(this, R.raw.renvivex);

        Logger.i(TAG, "start media player");
        AppUtil.acquireWakeLock(this);
        mPlayer.start(); // no need to call prepare(); create() does that for you
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if its process is killed while the
        // service is started.
        return START_STICKY;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Must run before capture is requested, or the permission result never reaches
     * onProjectionResult. It also creates the overlay that showOverlay, hideOverlay and the pause
     * branches use.
     */
    public void registerListeners() {
        ScreenCaptureHelper.getInstance().setListener(this);
        ScreenCaptureHelper.getInstance().init(this);
        mFloatingOverlay = new FloatingOverlay(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (mBinder == null) {
            mBinder = new LocalBinder();
        }
        return mBinder;
    }

    @Override
    public void onFrame(byte[] data, int len) {
        // The first frame of a run resets both counters, so the retry limit in onError only counts
        // errors that happen without a frame in between.
        if (!mStarted) {
            mFrameCount = 0;
            mErrorCount = 0;

            mStarted = true;
            if (mListener != null) {
                mListener.onMirrorSuccess();
            }
        }

        // With three or more frames outstanding, two frames are requested for this one instead of
        // one. For example, at mFrameCount 3 there are two requestFrame calls and the count
        // becomes 4.
        if (mFrameCount >= FRAME_THRESHOLD) {
            mRecorder.requestFrame();
        }
        mFrameCount++;
        mRecorder.requestFrame();

        // 编码数据
        VideoEncoder.getInstance().encode(data, 0, len, this);
    }

    @Override
    public void onError(int code, String message) {
        // Example: the first three read or display-stopped errors with no frame between them each
        // resize and count up; the fourth posts ERROR.
        Logger.e(TAG, "onError: " + code + ", " + message);

        // 错误码15和1时按当前尺寸重建录屏，最多重试MAX_RETRY_COUNT次
        if ((code == Recorder.ERROR_READ || code == Recorder.ERROR_DISPLAY_STOPPED) && mErrorCount < MAX_RETRY_COUNT) {
            // While paused the retry is still counted but no resize happens.
            if (!mShouldPause) {
                mRecorder.resize(mScreenWidth, mScreenHeight);
            }
            mErrorCount++;
        } else {
            // Any other error code, or a retry beyond the limit, is sent to EventBus subscribers
            // as MirrorEvent.ERROR.
            EventBus.getInstance().post(new Event(MirrorEvent.ERROR), -1);
        }

        // Clearing mStarted makes the next frame reset mFrameCount and mErrorCount and call
        // onMirrorSuccess again.
        mStarted = false;
    }

    @Override
    public void onProjectionResult(int resultCode, Intent data) {
        // A denied request leaves mRecorder untouched and ScreenCaptureHelper still pointing at
        // this service.
        if (resultCode != Activity.RESULT_OK || data == null) {
            Logger.e(TAG, "request error");
            if (mListener != null) {
                mListener.onRequestDenied();
            }
            return;
        }

        MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The projection token is consumed here and handed to the new Recorder along with this
        // service as its listener.
        MediaProjection projection = mpm.getMediaProjection(resultCode, data);
        mRecorder = new Recorder(this, projection);
        mRecorder.setListener(this);
        // Detaches from the helper once capture is granted, so a later result does not build a
        // second Recorder.
        ScreenCaptureHelper.getInstance().setListener(null);
        // A fresh grant ends any pause, so SIZE_CHANGED and error retries resize the Recorder
        // again.
        mShouldPause = false;

        postEvent(new Event(MirrorEvent.PROJECTION_STARTED));
    }

    @Override
    public void onFrameAcked(boolean error) {
        // The error flag is not inspected: every acknowledgement frees one frame and lowers the
        // outstanding count.
        if (mRecorder != null) {
            mRecorder.ackFrame();
        }
        mFrameCount--;
    }

    @Override
    public void onDestroy() {
        // Posted while still subscribed, so other components stop sharing before this service
        // tears down.
        postEvent(new Event(MirrorEvent.STOP_REQUESTED));

        unsubscribeEvents();
        // A request still unanswered must not reach this service once it is gone.
        ScreenCaptureHelper.getInstance().setListener(null);

        super.onDestroy();

        // The Recorder is released after super.onDestroy and only if a projection was ever
        // granted.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        Logger.i(TAG, "stop media player");
        // The player is always non-null here, because onCreate created it.
        mPlayer.stop();
        mPlayer.release();

        hideOverlay();

        AppUtil.releaseWakeLock();

        // 统计共享画面的时长
        if (mStartTime != 0) {
            // Duration is reported in whole seconds: for example, a start 90,500 ms earlier
            // reports 90. It is only reported when SHARE_STARTED set mStartTime.
            long usedTime = (System.currentTimeMillis() - mStartTime) / 1000;
            Analytics.trackEvent("lesson_screenshareend", "duration", usedTime);
        }
    }

    /**
     * The flag is kept even before registerListeners creates the overlay, so SHARE_STARTED can
     * show it later.
     */
    public void showOverlay() {
        mOverlayShown = true;
        if (mFloatingOverlay != null) {
            mFloatingOverlay.show();
        }
    }

    public void hideOverlay() {
        mOverlayShown = false;
        if (mFloatingOverlay != null) {
            mFloatingOverlay.hide();
        }
    }

    private void subscribeEvents() {
        // This list must match the one in unsubscribeEvents exactly, or some events stay routed to
        // this service after it is destroyed.
        registerEvents(this, MirrorEvent.SHARE_STARTED, MirrorEvent.SHARE_PAUSED, MirrorEvent.SIZE_CHANGED,
                MirrorEvent.REMOTE_STOP, MirrorEvent.PAUSE_REQUESTED, CoursewareMessage.SERVER_NOT_READY,
                CoursewareMessage.CONNECTION_LOST, CoursewareEvent.COURSEWARE_CLOSED,
                AccountEvents.ACCOUNT_STATE_CHANGED);
    }

    private void unsubscribeEvents() {
        unregisterEvents(MirrorEvent.SHARE_STARTED, MirrorEvent.SHARE_PAUSED, MirrorEvent.SIZE_CHANGED,
                MirrorEvent.REMOTE_STOP, MirrorEvent.PAUSE_REQUESTED, CoursewareMessage.SERVER_NOT_READY,
                CoursewareMessage.CONNECTION_LOST, CoursewareEvent.COURSEWARE_CLOSED,
                AccountEvents.ACCOUNT_STATE_CHANGED);
    }

    @Override
    public void onEvent(Event event, Object... args) {
        // Each event is matched by equals against the subscribed constants, and the first matching
        // branch handles it.
        if (event.equals(MirrorEvent.SHARE_STARTED)) {
            // The overlay returns only if it was wanted and was not cleared by a pause or stop in
            // the meantime.
            if (mFloatingOverlay != null && mOverlayShown) {
                mFloatingOverlay.show();
            }

            if (mListener != null) {
                mListener.onMirrorSuccess();
            }

            // The start time is overwritten on every SHARE_STARTED, so onDestroy measures from the
            // most recent start.
            mStartTime = System.currentTimeMillis();
            Analytics.trackEvent("lesson_screensharestart");

        } else if (event.equals(MirrorEvent.SHARE_PAUSED)) {
            // Only the flag is cleared here; the overlay itself is not hidden.
            mOverlayShown = false;
            // Pausing needs a bound listener: with no listener, mShouldPause stays false and
            // resizes keep running.
            if (!mShouldPause && mListener != null) {
                mShouldPause = true;
                mListener.onConnectionInterrupted();
            }

        } else if (event.equals(MirrorEvent.SIZE_CHANGED)) {
            // args carry width, then height. They are stored even while paused, or before capture
            // is granted, so an error retry uses the latest size.
            mScreenWidth = (int) args[0];
            // The first two args are cast to int, so a SIZE_CHANGED event must carry two integer
            // values.
            mScreenHeight = (int) args[1];
            if (!mShouldPause && mRecorder != null) {
                mRecorder.resize(mScreenWidth, mScreenHeight);
            }

        } else if (event.equals(MirrorEvent.REMOTE_STOP)) {
            mOverlayShown = false;
            if (mListener != null) {
                // The value true is passed here, unlike SERVER_NOT_READY and COURSEWARE_CLOSED,
                // which pass false.
                mListener.onStatusChanged(true);
            }

        } else if (event.equals(MirrorEvent.PAUSE_REQUESTED) ||
                (event.equals(CoursewareMessage.CONNECTION_LOST))) {
            if (!mShouldPause && mListener != null) {
                mShouldPause = true;
                mListener.onConnectionInterrupted();
                // Depends on registerListeners having created the overlay, since no null check is
                // made here.
                mFloatingOverlay.hide();

                mOverlayShown = false;
            }

        } else if (event.equals(CoursewareMessage.SERVER_NOT_READY)) {
            ToastUtils.show(this, R.string.server_not_ready);
            mOverlayShown = false;
            if (mListener != null) {
                mListener.onStatusChanged(false);
            }
            // Stopping the service leads to onDestroy, which hides the overlay and releases
            // capture.
            stopSelf();

        } else if (event.equals(CoursewareEvent.COURSEWARE_CLOSED)) {
            if (mListener != null) {
                mListener.onStatusChanged(false);
            }
            // onDestroy posts STOP_REQUESTED as well, so subscribers receive it twice on this
            // path.
            postEvent(new Event(MirrorEvent.STOP_REQUESTED));
            stopSelf();

        } else  if (event.equals(AccountEvents.ACCOUNT_STATE_CHANGED)) {
            if (!mShouldPause && mListener != null) {
                // args[0] is cast to a boolean login state, and only a logout pauses sharing;
                // logging back in does not resume it.
                boolean loggedIn = (boolean) args[0];
                if (!loggedIn) {
                    mShouldPause = true;
                    mListener.onConnectionInterrupted();
                    mFloatingOverlay.hide();

                    mOverlayShown = false;
                }
            }
        }
    }
}
