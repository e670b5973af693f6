/*
 * One shared encoder. start configures an AVC MediaCodec for the given size at 2 Mbit/s and 15 fps
 * with a key frame each second. encode queues one frame and drains all ready output to Streamer,
 * and stop releases the codec. All three are synchronized on the instance, so a frame is never
 * queued into a codec that is being replaced. If configuration fails, codec stays null and every
 * encode reports an error.
 */
package com.renvivex.en.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.renvivex.en.encoder.callback.EncoderCallback;
import com.renvivex.en.stream.Streamer;
import com.renvivex.log.loglib.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder for the mirrored screen: RGBA frames in, encoded frames (Annex B) out to the
 * Streamer. Every frame handed in is acknowledged to its callback, so the sender's count of
 * frames in flight stays right.
 */
public class VideoEncoder {

    private static final String TAG = "VideoEncoder";
    private static final VideoEncoder INSTANCE = new VideoEncoder();
    /**
     * Waits at most 10 ms for a free input buffer, given in microseconds as MediaCodec expects.
     */
    private static final long TIMEOUT_US = 10000;

    private MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * The same array is passed to Streamer.feed for each frame, so its contents are replaced by
     * the next frame drained.
     */
    private byte[] output = new byte[0];

    public static VideoEncoder getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the encoder for frames of this size, closing one opened before.
     */
    public synchronized void start(int width, int height) {
        // Releasing first means two start calls leave one codec, not two.
        stop();
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_Format32bitABGR8888);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        // The interval is in seconds, so at 15 fps roughly every 15th frame is a key frame.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (IOException | RuntimeException e) {
            Logger.warn(TAG, "no encoder", e);
            codec = null;
        }
    }

    public synchronized void stop() {
        if (codec != null) {
            codec.release();
            codec = null;
        }
    }

    public synchronized void encode(byte[] data, int offset, int len, EncoderCallback callback) {
        // Starts as true, so a null codec, no free input buffer within the timeout, or a runtime
        // failure all report an error.
        boolean error = true;
        try {
            int index = codec == null ? -1 : codec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                codec.getInputBuffer(index).put(data, offset, len);
                // The presentation time is System.nanoTime divided by 1000, giving microseconds.
                codec.queueInputBuffer(index, 0, len, System.nanoTime() / 1000, 0);
                drain();
                error = false;
            }
        } catch (RuntimeException e) {
            Logger.warn(TAG, "encode", e);
        }
        // Runs after both success and a caught failure, so each frame that returns normally is
        // acknowledged once.
        callback.onFrameAcked(error);
    }

    /**
     * Hands every encoded frame that is ready to the Streamer.
     */
    private void drain() {
        // A timeout of 0 polls without waiting; negative codes other than TRY_AGAIN_LATER, such as
        // a format change, are skipped and polling goes on.
        for (int index; (index = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER; ) {
            if (index >= 0) {
                ByteBuffer buffer = codec.getOutputBuffer(index);
                // Example: a 30000-byte key frame after 8000-byte frames grows the array to 30000,
                // and later smaller frames reuse it.
                if (output.length < info.size) {
                    output = new byte[info.size];
                }
                // Reading from info.offset for info.size bytes copies only this frame's data.
                buffer.position(info.offset);
                buffer.get(output, 0, info.size);
                codec.releaseOutputBuffer(index, false);
                Streamer.getInstance().feed(output, 0, info.size, null);
            }
        }
    }
}
