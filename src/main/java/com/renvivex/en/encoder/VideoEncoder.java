package com.renvivex.en.encoder;

import com.renvivex.en.encoder.callback.EncoderCallback;

/**
 * H.264 encoder for the mirrored screen. Every frame handed in is acknowledged to its callback,
 * so the sender's count of frames in flight stays right.
 */
public class VideoEncoder {

    private static final VideoEncoder INSTANCE = new VideoEncoder();

    public static VideoEncoder getInstance() {
        return INSTANCE;
    }

    /**
     * No hardware codec is opened by this build, so each frame is acknowledged as not encoded.
     */
    public void encode(byte[] data, int offset, int len, EncoderCallback callback) {
        callback.onFrameAcked(true);
    }
}
